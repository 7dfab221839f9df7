/*
 * Computes how many days remain until December 24 of the current year. The count is nonzero only
 * while today falls in October, November or December, and it turns negative after the 24th.
 */
package net.selvalix.common;

import java.util.Calendar;

public class DateUtils {

    public static int getDaysUntilChristmas() {
        Calendar christmas = Calendar.getInstance();
        christmas.set(Calendar.MONTH, Calendar.DECEMBER);
        christmas.set(Calendar.DAY_OF_MONTH, 24);
        return getDaysUntilDateInCurrentYear(christmas );
    }

    public static int getDaysUntilDateInCurrentYear(Calendar date) {
        Calendar today = Calendar.getInstance();
        int currentMonth = today.get(Calendar.MONTH);
        int daysLeft = 0;
        // If December, November or October
        if (currentMonth == Calendar.DECEMBER || currentMonth == Calendar.NOVEMBER || currentMonth == Calendar.OCTOBER) {
            // This is a plain day-of-year difference, and the years are never compared. For
            // example, December 20 to December 24 gives 358 - 354 = 4 in a non-leap year.
            daysLeft  = date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        }
        return daysLeft;
    }

}

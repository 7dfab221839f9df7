/*
 * Counts the days left until 24 December of the current year, returning 0 outside October to
 * December; the constants hold one day, hour and second in milliseconds.
 */
package net.selvalix.common

import java.util.Calendar

const val DAYS = 86400000L
const val HOUR = 3600000L
const val SECONDS = 1000L

fun getDaysUntilChristmas(): Int {
    val christmas = Calendar.getInstance()
    christmas[Calendar.MONTH] = Calendar.DECEMBER
    christmas[Calendar.DAY_OF_MONTH] = 24
    return getDaysUntilDateInCurrentYear(christmas)
}

fun getDaysUntilDateInCurrentYear(targetDate: Calendar): Int {
    val now = Calendar.getInstance()
    val month = now[Calendar.MONTH]
    // On 1 December in a non-leap year the count is 358 - 335 = 23; from 25 December on it is
    // negative.
    return if (month != Calendar.DECEMBER && month != Calendar.NOVEMBER && month != Calendar.OCTOBER
    ) {
        // Only counted from October to December.
        0
    } else targetDate[Calendar.DAY_OF_YEAR] - now[Calendar.DAY_OF_YEAR]
}

val daysUntilChristmas: Int
    @JvmName("daysUntilChristmas")
    get() = getDaysUntilChristmas()

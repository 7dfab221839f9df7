/*
 * Lists the twelve months, each with a layout view id, a two-digit code used in encoded dates, and
 * the matching Calendar month constant. It can produce the month's full name formatted for the
 * default locale.
 */
package net.selvalix.common.agegateactivity

import com.dancingsquirrel.elf.R

import java.text.SimpleDateFormat
import java.util.Calendar

enum class Month(@JvmField val resourceId: Int, val twoDigitString: String, val calendarId: Int) {
    JANUARY(R.id.januaryTextView, "01", Calendar.JANUARY),
    FEBRUARY(R.id.februaryTextView, "02", Calendar.FEBRUARY),
    MARCH(R.id.marchTextView, "03", Calendar.MARCH),
    APRIL(R.id.aprilTextView, "04", Calendar.APRIL),
    MAY(R.id.mayTextView, "05", Calendar.MAY),
    JUNE(R.id.juneTextView, "06", Calendar.JUNE),
    JULY(R.id.julyTextView, "07", Calendar.JULY),
    AUGUST(R.id.augustTextView, "08", Calendar.AUGUST),
    SEPTEMBER(R.id.septemberTextView, "09", Calendar.SEPTEMBER),
    OCTOBER(R.id.octoberTextView, "10", Calendar.OCTOBER),
    NOVEMBER(R.id.novemberTextView, "11", Calendar.NOVEMBER),
    DECEMBER(R.id.decemberTextView, "12", Calendar.DECEMBER);

    fun getTranslatedString() : String {
        val sdf = SimpleDateFormat("MMMM")
        val c = Calendar.getInstance()
        // The day is set to 1 so that setting a shorter month cannot roll over. With today's day
        // of 31, setting FEBRUARY would otherwise be pushed into March by the lenient Calendar.
        c.set(Calendar.DAY_OF_MONTH, 1)
        c.set(Calendar.MONTH, this.calendarId)
        return sdf.format(c.time)
    }
}

/*
 * Holds a mutable year, Month and day number. It encodes them as year-MM-DD text and decodes that
 * text back, and it reports whether the year is more than 14 calendar years before now. Its
 * companion holds the two-digit padding and stripping helpers that Day also uses.
 */
package net.selvalix.common.agegateactivity

import java.util.Calendar
import java.util.regex.Pattern

class YearAndMonthAndDay(@JvmField var year: Int, @JvmField var month: Month, @JvmField var day: Int) {

    /**
     * The month comes from its two-digit code and the day is zero-padded, so day 5 becomes "05".
     */
    fun encode(): String {
        return "" + year + "-" + month.twoDigitString + "-" + zeroPadTwoDigits(this.day)
    }

    /**
     * Only the YEAR fields are compared, so month and day do not affect the result. A difference
     * of 15 returns true and a difference of 14 returns false.
     */
    fun isMoreThan14YearsAgo() : Boolean {
        val now = Calendar.getInstance()
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, this.day);
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month.calendarId);
        var years = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR)

        if (years > 14) {
            return true
        }
        return false
    }

    companion object {
        /**
         * decode uses find, so this pattern may match inside a longer string.
         */
        private val encodedDatePattern = Pattern.compile("([0-9]{4})-([0-9]{2})-([0-9]{2})")

        /**
         * Accepts 1–99 only: 5 becomes "05", 12 stays "12", and 0 throws.
         */
        @JvmStatic fun zeroPadTwoDigits(i: Int): String {
            if (i < 1 || i > 99) {
                throw RuntimeException("Bad 2digit string to zeropad:$i")
            }
            var s = "" + i
            if (s.length == 1) {
                s = "0$s"
            }
            return s
        }

        @JvmStatic
        fun decode(encodedYam: String): YearAndMonthAndDay {
            try {
                val matcher = encodedDatePattern.matcher(encodedYam)
                if (!matcher.find()) {
                    throw RuntimeException("Encoded year and month does not have required structure.")
                }
                val yearString = matcher.group(1)
                val monthString = matcher.group(2)
                val dayString = matcher.group(3)
                val year = yearString.toInt()
                val month = monthFromTwoDigitMonthString(monthString)
                val day = parseDay(dayString)
                return YearAndMonthAndDay(year, month, day)
            } catch (e: Exception) {
                e.printStackTrace()
                throw RuntimeException("Unable to decode Year And Month String: '$encodedYam'.")
            }

        }

        /**
         * Rejects null, empty or longer-than-two strings before stripping a leading zero and
         * parsing.
         */
        private fun parseDay(dayAsString: String?): Int {
            if (dayAsString == null) {
                throw RuntimeException("bad daystring: null!")
            }
            if (dayAsString.isEmpty() || dayAsString.length > 2) {
                throw RuntimeException("bad daystring:$dayAsString")
            }
            return stripLeadingZeroFrom2DigitString(dayAsString).toInt()
        }

        /**
         * "07" becomes "7", while "10" and one-character strings come back unchanged.
         */
        @JvmStatic fun stripLeadingZeroFrom2DigitString(dayAsString: String): String {
            if (dayAsString.length == 2 && dayAsString.substring(0, 1) == "0") {
                return dayAsString.substring(1)
            }
            return dayAsString
        }

    }
}

/*
 * Lists days 1–31, each tied to a layout view id and its day number. It converts between a Day and
 * its two-digit text through the zero-padding and zero-stripping helpers of YearAndMonthAndDay.
 */
package net.selvalix.common.agegateactivity

import com.dancingsquirrel.elf.R

enum class Day(@JvmField val resourceId: Int, val dayIndex: Int) {
    DAY01(R.id.day01TextView, 1),
    DAY02(R.id.day02TextView, 2),
    DAY03(R.id.day03TextView, 3),
    DAY04(R.id.day04TextView, 4),
    DAY05(R.id.day05TextView, 5),
    DAY06(R.id.day06TextView, 6),
    DAY07(R.id.day07TextView, 7),
    DAY08(R.id.day08TextView, 8),
    DAY09(R.id.day09TextView, 9),
    DAY10(R.id.day10TextView, 10),
    DAY11(R.id.day11TextView, 11),
    DAY12(R.id.day12TextView, 12),
    DAY13(R.id.day13TextView, 13),
    DAY14(R.id.day14TextView, 14),
    DAY15(R.id.day15TextView, 15),
    DAY16(R.id.day16TextView, 16),
    DAY17(R.id.day17TextView, 17),
    DAY18(R.id.day18TextView, 18),
    DAY19(R.id.day19TextView, 19),
    DAY20(R.id.day20TextView, 20),
    DAY21(R.id.day21TextView, 21),
    DAY22(R.id.day22TextView, 22),
    DAY23(R.id.day23TextView, 23),
    DAY24(R.id.day24TextView, 24),
    DAY25(R.id.day25TextView, 25),
    DAY26(R.id.day26TextView, 26),
    DAY27(R.id.day27TextView, 27),
    DAY28(R.id.day28TextView, 28),
    DAY29(R.id.day29TextView, 29),
    DAY30(R.id.day30TextView, 30),
    DAY31(R.id.day31TextView, 31);

    /**
     * DAY07 yields "07" and DAY12 yields "12".
     */
    fun getTwoDigitString(): String {
        return YearAndMonthAndDay.zeroPadTwoDigits(this.dayIndex)
    }


    companion object {

        /**
         * "09" is stripped to "9", parsed to 9, and matched to DAY09 by a linear scan over all
         * values. "00" or "32" match no value and throw. Non-digit text fails earlier in toInt.
         */
        fun fromTwoDigitDay(twoDigitString: String): Day {
            val dayNumber = YearAndMonthAndDay.stripLeadingZeroFrom2DigitString(twoDigitString).toInt()
            for (day in values()) {
                if (day.dayIndex == dayNumber) {
                    return day
                }
            }
            throw RuntimeException("Could not parse twoDigitString to a day: '$twoDigitString'.")
        }
    }
}

/*
 * Finds the Month whose code equals the string exactly, so "1" fails while "01" gives JANUARY. It
 * throws for anything unmatched and is exposed to Java as MonthKt.
 */
@file:JvmName("MonthKt")

package net.selvalix.common.agegateactivity

fun monthFromTwoDigitMonthString(twoDigitString: String) : Month{
    for (m in Month.values()) {
        if (m.twoDigitString == twoDigitString){
            return m;
        }
    }
    throw RuntimeException("Could not parse twoDigitString to a month: '$twoDigitString'.");
}

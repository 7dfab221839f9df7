/*
 * Returns true from 12 December through 15 January inclusive, using the device's default calendar.
 */
package net.selvalix.elf.doorsactivity

import java.util.Calendar

fun isInChristmasTime(): Boolean {
    val cal = Calendar.getInstance()
    val month = cal[Calendar.MONTH]
    val day = cal[Calendar.DAY_OF_MONTH]
    return month == Calendar.DECEMBER && day >= 12 || month == Calendar.JANUARY && day <= 15
}

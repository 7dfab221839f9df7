package net.selvalix.elf.doorsactivity

import java.util.Calendar

fun isInChristmasTime(): Boolean {
    val cal = Calendar.getInstance()
    val month = cal[Calendar.MONTH].toLong()
    val day = cal[Calendar.DAY_OF_MONTH].toLong()
    // Calendar.MONTH is zero-based (11 is December, 0 is January), so this spans 12 December to 15
    // January inclusive; && binds tighter than ||.
    return month == 11L && day >= 12 || month == 0L && day <= 15
}

package net.selvalix.elf.scratchingactivity

import android.util.Log
import logcat.LogPriority
import logcat.logcat
import kotlin.reflect.KClass

val scratchablesParser: KClass<ScratchablesParser> = ScratchablesParser::class
/**
 * The text lambda is always invoked, so the message is built even when the level is filtered out.
 */
private fun e(text: ()->String) { Log.e(scratchablesParser.java.simpleName, text()) }

/**
 * Returns the [SnowFlake] whose name equals this string, or null (logging it) if there is none.
 */
fun String?.toSnowFlakeOrNull():SnowFlake? =
    SnowFlake.values().fold(initial = null as SnowFlake?) {acum, sf -> acum ?:
        if (sf.name == this) sf else null}.also {
        if (it == null) {
            logcat("snowflake", LogPriority.DEBUG) { "Unabe to parse string to snowflake : $this" }
        }
    }

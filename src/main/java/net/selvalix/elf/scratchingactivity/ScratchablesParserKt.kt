package net.selvalix.elf.scratchingactivity

import android.util.Log
import logcat.LogPriority
import logcat.LogcatLogger
import kotlin.reflect.KClass

val scratchablesParser: KClass<ScratchablesParser> = ScratchablesParser::class
/**
 * The text lambda is always invoked, so the message is built even when the level is filtered out.
 */
private fun d(text: ()->String) { Log.d(scratchablesParser.java.simpleName, text()) }
private fun i(text: ()->String) { Log.i(scratchablesParser.java.simpleName, text()) }
private fun w(text: ()->String) { Log.w(scratchablesParser.java.simpleName, text()) }
private fun e(text: ()->String) { Log.e(scratchablesParser.java.simpleName, text()) }

/**
 * Returns the [SnowFlake] whose name equals this string, or null (logging it) if there is none.
 */
fun String?.toSnowFlakeOrNull():SnowFlake? =
    SnowFlake.values().fold(initial = null as SnowFlake?) {acum, sf -> acum ?:
        if (sf.name == this) sf else null}.also {
        if (it == null) {
            val priority = LogPriority.DEBUG
            val logger = LogcatLogger.logger
            if (logger.isLoggable(priority)) {
                logger.log(priority, "snowflake", "Unabe to parse string to snowflake : $this")
            }
        }
    }

@file:JvmName("ScratchingActivityBossKt")

package net.selvalix.elf.scratchingactivity

import android.util.Log

val tag = ScratchingActivityBoss::class

/**
 * Inline, so the lambda allocates nothing. The text is still built on every call, whatever the log
 * level.
 */
internal inline fun d(text: () -> String) = Log.d(scratchablesParser.java.simpleName, text())
internal inline fun i(text: () -> String) = Log.i(scratchablesParser.java.simpleName, text())
internal inline fun w(text: () -> String) = Log.w(scratchablesParser.java.simpleName, text())

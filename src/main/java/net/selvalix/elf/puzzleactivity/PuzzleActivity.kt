package net.selvalix.elf.puzzleactivity

import android.util.Log

import kotlin.reflect.KClass

private const val DELAY_BETWEEN_PATH_STEPS = 500
private const val PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS = 100
/**
 * Log helpers tag every message with the simple name of PuzzleActivity; the text lambda is
 * evaluated on every call.
 */
val tag: KClass<PuzzleActivity> = PuzzleActivity::class
private fun d(text: () -> String) { Log.d(tag.java.simpleName, text()) }
private fun w(text: () -> String) { Log.w(tag.java.simpleName, text()) }
private fun i(text: () -> String) { Log.i(tag.java.simpleName, text()) }

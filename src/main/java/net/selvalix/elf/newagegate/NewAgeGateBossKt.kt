/*
 * Shared top-level helpers: a log tag taken from the Image class name, the view tag id for slot
 * display state, conversions from a Digit to its word resource and to its numeral text, and a
 * delayed-post wrapper for Handler.
 */
@file:JvmName("NewAgeGateBossKt")

package net.selvalix.elf.newagegate

import android.os.Handler
import android.util.Log
import androidx.annotation.IdRes
import com.dancingsquirrel.elf.R
import net.selvalix.elf.svg.Image

/*Extensions*/
val image = Image::class

/**
 * Tag key under which each input slot view stores its TypedDigitDisplayState.
 */
@IdRes
val BLINKING = R.id.blinking_tag


private fun d(text: () -> String) {
    Log.d(image.java.simpleName, text())
}

private fun i(text: () -> String) {
    Log.i(image.java.simpleName, text())
}

private fun w(text: () -> String) {
    Log.w(image.java.simpleName, text())
}

private fun e(text: () -> String) {
    Log.e(image.java.simpleName, text())
}

/**
 * Equal only when both lists have the same length and the same digits in the same order.
 */
fun List<Digit>.matches(digits: List<Digit>) =
    toList() == digits.toList()

fun Digit.toWord(): StringResource =
    when (this) {
        Digit._1 -> R.string.digit_word__1.toResource()
        Digit._2 -> R.string.digit_word__2.toResource()
        Digit._3 -> R.string.digit_word__3.toResource()
        Digit._4 -> R.string.digit_word__4.toResource()
        Digit._5 -> R.string.digit_word__5.toResource()
        Digit._6 -> R.string.digit_word__6.toResource()
        Digit._7 -> R.string.digit_word__7.toResource()
        Digit._8 -> R.string.digit_word__8.toResource()
        Digit._9 -> R.string.digit_word__9.toResource()
    }

/**
 * Uses the position in Digit.values() plus one, so the first declared constant gives "1".
 */
fun Digit.toIntegerText() =
    Digit.values().indexOf(this).plus(1).toString()

fun Int.toResource(): StringResource {
    return StringResource(this)
}

/**
 * Puts the delay first so callers can pass the action as a trailing lambda.
 */
internal fun Handler.postAfter(durationInMs: Long, function: () -> Unit) {
    postDelayed(function, durationInMs)
}

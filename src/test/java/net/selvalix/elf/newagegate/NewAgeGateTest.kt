/*
 * Robolectric tests drive a NewAgeGateBoss built over plain views: a root layout, one button per
 * Digit, two four-slot text view maps, an exit image and a callback that appends each Result to a
 * list. The gate writes the digits to type as words into toType; shown() maps those words back to
 * Digit values through the digit_word string list, and type() clicks the matching buttons in
 * order. The tests expect a single Success and a hidden root for the shown digits, a reset of the
 * typed slots and a new draw after a wrong first digit, and a Failure from the exit image.
 */
package net.selvalix.elf.newagegate

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dancingsquirrel.elf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewAgeGateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val root = RelativeLayout(context)
    /**
     * type() looks buttons up with getValue, so the map must hold a button for every Digit value.
     */
    private val buttons = Digit.values().associateWith { Button(context) }
    private val typed = FourItems.createSafeEnumMap(List(4) { TextView(context) })
    private val toType = FourItems.createSafeEnumMap(List(4) { TextView(context) })
    private val exit = ImageView(context)
    private val results = mutableListOf<NewAgeGateBoss.Result>()
    /**
     * shown() turns a word's index here into Digit.values()[index], so this list must follow
     * Digit's declaration order; the text of digit_word__3 gives index 2 and so the third Digit.
     */
    private val words = listOf(R.string.digit_word__1, R.string.digit_word__2, R.string.digit_word__3,
        R.string.digit_word__4, R.string.digit_word__5, R.string.digit_word__6, R.string.digit_word__7,
        R.string.digit_word__8, R.string.digit_word__9).map { context.getString(it) }

    init {
        // Built in init so each test instance gets a fresh gate; the instance is not kept, and the
        // tests reach it only through the views and the results list.
        NewAgeGateBoss(root, buttons, typed, toType, exit) { results += it }
    }

    /** The digits the gate shows as words, mapped back through digit_word__N. */
    private fun shown() = toType.values.map { Digit.values()[words.indexOf(it.text.toString())] }

    /**
     * Clicks follow list order, so the list must be in the order the gate shows.
     */
    private fun type(digits: List<Digit>) = digits.forEach { buttons.getValue(it).performClick() }

    @Test
    fun typingTheShownDigitsPassesTheGate() {
        type(shown())
        assertEquals(listOf(NewAgeGateBoss.Result.Success), results)
        assertEquals(View.GONE, root.visibility)
    }

    @Test
    fun aWrongDigitStartsANewRoundWithNewDigits() {
        val first = shown()
        // Any digit other than the shown first one makes the round wrong while the other three
        // stay right.
        val wrong = Digit.values().first { it != first[0] }
        type(listOf(wrong) + first.drop(1))
        assertTrue(results.isEmpty())
        // After the wrong round the typed slots read "?" and three blanks.
        assertEquals(listOf("?", "", "", ""), typed.values.map { it.text.toString() })
        // A new round draws new digits; a rare equal draw is followed by another wrong round.
        var next = shown()
        // Up to three more rounds are forced wrong in the same way while the redraw still equals
        // the first digits.
        repeat(3) { if (next == first) { type(listOf(Digit.values().first { it != next[0] }) + next.drop(1)); next = shown() } }
        assertTrue(next != first)
        type(next)
        assertEquals(listOf(NewAgeGateBoss.Result.Success), results)
    }

    @Test
    fun exitFailsTheGate() {
        exit.performClick()
        assertEquals(listOf(NewAgeGateBoss.Result.Failure), results)
        assertEquals(View.GONE, root.visibility)
    }
}

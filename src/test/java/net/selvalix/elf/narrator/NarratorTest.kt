/*
 * Checks the narrator's story and success panels on the launched calendar under Robolectric. The
 * first test pages through the intro with the arrows and with taps on the text, then closes it by
 * the exit button and by back. The second builds a NarratorBoss on the calendar's root frame,
 * shows the success panel for several doors, checks the Christmas countdown against the current
 * date and counts how often the continue callback fires.
 */
package net.selvalix.elf.narrator

import net.selvalix.elf.freshDatabase
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.idle
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.startLauncher
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class NarratorTest {
    init { freshDatabase() }

    /**
     * Expected text of the two intro pages; each must equal the TextView text exactly, line break
     * included.
     */
    private val intro1 = "Welcome to the elves' workshop!\nBehind each door waits a little game."
    private val intro2 = "Open one door a day, from 1 to 24.\nTap today's door to start."

    @Test
    fun theStoryButtonShowsTheIntroPagesThroughItAndBackClosesItFirst() {
        val activity = startLauncher().get()
        idle(3.0)
        val panel = activity.findViewById<View>(R.id.narratorContainer)
        val text = activity.findViewById<TextView>(R.id.narratorTextView)
        val right = activity.findViewById<View>(R.id.rightArrowView)
        val left = activity.findViewById<View>(R.id.leftArrowView)
        val exit = activity.findViewById<View>(R.id.exitView)
        // Visibility in the order right arrow, left arrow, exit.
        fun shown() = listOf(right, left, exit).map { it.isShown }

        activity.findViewById<View>(R.id.storyAgainButton).performClick()
        assertTrue(panel.isShown)
        assertEquals(intro1, text.text.toString())
        // The first page offers only the right arrow.
        assertEquals(listOf(true, false, false), shown())
        right.performClick()
        assertEquals(intro2, text.text.toString())
        // The last page swaps in the left arrow and the exit.
        assertEquals(listOf(false, true, true), shown())
        left.performClick()
        assertEquals(intro1, text.text.toString())
        // A tap on the text moves one page forward, and on the last page it closes the panel.
        text.performClick()
        assertEquals(intro2, text.text.toString())
        text.performClick()
        assertFalse(panel.isShown)

        activity.findViewById<View>(R.id.storyAgainButton).performClick()
        assertEquals(intro1, text.text.toString())
        right.performClick()
        exit.performClick()
        assertFalse(panel.isShown)

        activity.findViewById<View>(R.id.storyAgainButton).performClick()
        // While the panel is open, back closes it and leaves the activity running; the next back
        // finishes it.
        activity.onBackPressed()
        assertFalse(panel.isShown)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSuccessPanelNamesTheDoorCountsDownToChristmasAndContinues() {
        val activity = startLauncher().get() as MetricsActivity
        idle(3.0)
        var continued = 0
        // The lambda counts continue callbacks so the test can check that exactly one fires.
        val narrator = NarratorBoss(activity, activity.findViewById(R.id.rootFrameLayout), NarratorBoss.StoryPage.INTRO) { continued++ }
        val panel = activity.findViewById<View>(R.id.elfSuccessContainer)
        val title = panel.findViewById<TextView>(R.id.successTitleTextView)
        val countdown = activity.findViewById<TextView>(R.id.successCountdownTextView)
        // One panel is reused: door 13 gives the hmmm title, door 24 the Christmas title and door
        // 2 the great-job title.
        for ((door, titleId) in listOf(Door.Id.DOOR13 to R.string.success_hmmm, Door.Id.DOOR24 to R.string.success_xmas,
                Door.Id.DOOR2 to R.string.success_great_job)) {
            narrator.showSuccessView(door)
            assertTrue(panel.isShown)
            assertEquals(activity.getString(titleId), title.text.toString())
        }

        val now = Calendar.getInstance()
        val xmas = Calendar.getInstance().apply { set(Calendar.MONTH, Calendar.DECEMBER); set(Calendar.DAY_OF_MONTH, 24) }
        // Days from today to 24 December of the same year, counted only from October on: 20
        // December gives 4, 25 December gives -1, and any month before October gives 0.
        val days = if (now[Calendar.MONTH] >= Calendar.OCTOBER) xmas[Calendar.DAY_OF_YEAR] - now[Calendar.DAY_OF_YEAR] else 0
        // The countdown shows only while days is positive, with {x} replaced by that number.
        assertEquals(days > 0, countdown.isShown)
        if (days > 0) assertEquals(activity.getString(R.string.success_xmas_countdown).replace("{x}", "$days"), countdown.text.toString())

        tapInWindow(activity, R.id.continueButton)
        assertEquals(1, continued)
        // The first back press is consumed by closing the success panel; with nothing open, the
        // second is not.
        assertTrue(narrator.onBackPressedAndReturnTrueIfConsumed())
        assertFalse(panel.isShown)
        assertFalse(narrator.onBackPressedAndReturnTrueIfConsumed())
    }
}

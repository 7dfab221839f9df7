/*
 * Robolectric tests in native graphics mode, so the scratch cover's bitmap is really drawn on, rub
 * the cover of the scratching doors with dispatched strokes and check when a door becomes
 * COMPLETED. Each door is first stored as OPENED and then its screen is launched as the calendar
 * launches it; scratchRows() sweeps one finger over rows of the cover through touchStage(). The
 * first test completes three doors with two full passes and follows each to its success panel and
 * back to the calendar; the second checks that short strokes and passes that cover less than 45
 * percent leave the door OPENED.
 */
package net.selvalix.elf.scratchingactivity

import net.selvalix.elf.freshDatabase
import android.app.Activity
import android.view.View
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.idle
import net.selvalix.elf.launchDayScreen
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.touchStage
import net.selvalix.elf.visibleViews
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = LANDSCAPE)
class ScratchingTest {
    init { freshDatabase() }

    private val table = DoorsTable(RuntimeEnvironment.getApplication())

    /** Opens the door's screen as DoorsBoss.goToScreenForDoor does after storing OPENED. */
    private fun openDoor(id: Door.Id): Activity {
        // OPENED is stored first, as the calendar does before it launches the screen.
        table.update(table.getChristmasDoors()[id]!!.apply { state = Door.State.OPENED })
        return launchDayScreen(ScratchingActivity::class.java, id)
    }

    /** One finger rubbing back and forth over the given rows of the cover (stage 480,264, 320x240): row k at y 274 + 20k, x 490 to 790, moves 5 units apart; rows 0..11 are a full pass. */
    private fun scratchRows(activity: Activity, rows: IntRange) = touchStage(activity, *rows.flatMap { row ->
        (if (row % 2 == 0) 490..790 step 5 else 790 downTo 490 step 5).map { it to 274 + 20 * row } }.toTypedArray())

    /**
     * Read from the table each time, so it reflects what the screen stored.
     */
    private fun state(id: Door.Id) = table.getChristmasDoors()[id]!!.state

    @Test
    fun scratchingTheCoverCompletesTheDoorShowsSuccessAndContinueReturnsToTheCalendar() {
        // Each door's delay is the time in seconds after completion before its success panel
        // appears.
        for ((id, panelDelay) in listOf(Door.Id.DOOR1 to 6.0, Door.Id.DOOR21 to 6.0, Door.Id.DOOR23 to 5.0)) {
            val activity = openDoor(id)
            // The flakes and their tops are taken before scratching so their fall can be measured.
            val flakes = visibleViews(activity.window.decorView).filter { it.tag == "anim_snowflake" }
            val flakeTops = flakes.map { it.top }
            scratchRows(activity, 0..11)
            // One full pass counts as about 20 percent, so two passes are needed to complete.
            scratchRows(activity, 0..11)
            assertEquals(id.name, Door.State.COMPLETED, state(id))
            val panel = activity.findViewById<View>(R.id.elfSuccessContainer)
            // Waits half a second short of the delay, so the panel must appear between delay − 0.5
            // and delay + 0.5 s.
            idle(panelDelay - 0.5)
            // door 23 lets it snow from the first touch: its five flakes drop
            assertEquals(if (id == Door.Id.DOOR23) 5 else 0, flakes.size)
            // all() on an empty list is true, so this only tests door 23's flakes.
            assertTrue(flakes.indices.all { flakes[it].top > flakeTops[it] })
            assertFalse(id.name, panel.isShown)
            idle(1.0)
            assertTrue(id.name, panel.isShown)
            // Continue finishes the door's screen and starts the calendar.
            tapInWindow(activity, R.id.continueButton)
            idle(1.0)
            assertTrue(activity.isFinishing)
            assertEquals(DoorsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aFewStrokesOrLessThan45PercentDoNotComplete() {
        val activity = openDoor(Door.Id.DOOR1)
        // Three short strokes, 60 units wide at y 300, 360 and 420.
        for (y in listOf(300, 360, 420)) touchStage(activity, *(500..560 step 5).map { it to y }.toTypedArray())
        assertEquals(Door.State.OPENED, state(Door.Id.DOOR1))
        scratchRows(activity, 0..11)   // one pass leaves a faint cover: about 20 % counts as scratched
        scratchRows(activity, 0..2)    // about 42 %
        // Seven seconds is longer than any panel delay, so a late completion would show here.
        idle(7.0)
        assertEquals(Door.State.OPENED, state(Door.Id.DOOR1))
        assertFalse(activity.findViewById<View>(R.id.elfSuccessContainer).isShown)
        // Only the fourth row of the second pass crosses 45 percent.
        scratchRows(activity, 3..3)    // about 47 %
        // Completion is stored during the stroke itself, with no idle needed.
        assertEquals(Door.State.COMPLETED, state(Door.Id.DOOR1))
    }
}

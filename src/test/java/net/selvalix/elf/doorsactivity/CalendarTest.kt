/*
 * Runs the launcher's calendar screen in landscape under Robolectric and checks it against the
 * doors database, which freshDatabase resets for each test. Tests seed door states through
 * DoorsTable before startLauncher, call idle, then read the visible views, where a view's tag is a
 * Door or an animation name. Expectations that depend on the date are computed from the current
 * month, so the same assertions hold whatever month the suite runs in.
 */
package net.selvalix.elf.doorsactivity

import net.selvalix.elf.freshDatabase
import android.view.View
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.idle
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.elf.startLauncher
import net.selvalix.elf.visibleViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class CalendarTest {
    /**
     * JUnit builds a new instance for every test method, so each test starts from a reset database
     * before any activity reads it.
     */
    init { freshDatabase() }

    /**
     * Read once when the instance is built; Calendar.MONTH is zero-based and is only compared with
     * the Calendar constants below.
     */
    private val month = Calendar.getInstance().get(Calendar.MONTH)

    @Test
    fun launcherShowsTheCalendarWithClosedDoorsSmokeAndButtons() {
        val activity = startLauncher().get()
        // The views are read only after idle has run, so the checks see the screen after its
        // start-up work.
        idle(3.0)
        assertTrue(activity is DoorsActivity)
        val shown = visibleViews(activity.window.decorView)
        // Only views tagged with a Door count as doors; mapNotNull drops views with any other tag.
        val doors = shown.mapNotNull { it.tag as? Door }
        // Counting distinct ids, not views, proves that each of the 24 door ids is on screen at
        // least once.
        assertEquals(24, doors.map { it.id }.toSet().size)
        assertTrue(doors.all { it.image!!.filenameWithoutExtension.endsWith("_closed") })
        assertTrue(shown.any { it.tag == "anim_smoke" })
        assertTrue(shown.none { it.tag == "anim_elf_five_winken" })
        assertTrue(activity.findViewById<View>(R.id.menuButton).isShown)
        assertTrue(activity.findViewById<View>(R.id.storyAgainButton).isShown)
        // The story panel must be shown in December and hidden in every other month, on a database
        // with no opened door.
        assertEquals(month == Calendar.DECEMBER, activity.findViewById<View>(R.id.narratorContainer).isShown)
        // The pre-countdown view is expected in October and November only.
        assertEquals(month == Calendar.OCTOBER || month == Calendar.NOVEMBER,
            activity.findViewById<View>(R.id.preCountdownRoot).isShown)
    }

    @Test
    fun anOpenedFirstDoorShowsItsOpenImageAndTheWinkingElf() {
        val table = DoorsTable(RuntimeEnvironment.getApplication())
        // The door is stored as OPENED before the launcher starts, so the calendar reads it as it
        // builds its views.
        table.update(table.getChristmasDoors()[Door.Id.DOOR1]!!.apply { state = Door.State.OPENED })
        val activity = startLauncher().get()
        idle(3.0)
        val shown = visibleViews(activity.window.decorView)
        val door1 = shown.mapNotNull { it.tag as? Door }.single { it.id == Door.Id.DOOR1 }
        assertEquals("door1_open", door1.image!!.filenameWithoutExtension)
        assertTrue(shown.any { it.tag == "anim_elf_five_winken" })
        // Unlike the fresh calendar above, the story panel stays hidden here even in December once
        // door 1 is open.
        assertTrue(!activity.findViewById<View>(R.id.narratorContainer).isShown)
    }

    @Test
    fun theFlagToOpenTheFirstDoorsOpensAndStoresDoorsOneToEleven() {
        // The cast fails the test if the launcher starts an activity that is not a
        // MetricsActivity.
        val activity = startLauncher().get() as MetricsActivity
        val table = DoorsTable(activity)
        // No method is called on the boss: building it with the true flag must write the door
        // states to the table.
        DoorsBoss(activity, table, true, Settings(activity))
        // Sorting by decemberDay puts door 1 first, so the list reads 11 OPENED followed by 13
        // UNTOUCHED, 24 in all.
        val states = table.getChristmasDoors().values.sortedBy { it.decemberDay }.map { it.state }
        assertEquals(List(11) { Door.State.OPENED } + List(13) { Door.State.UNTOUCHED }, states)
    }
}

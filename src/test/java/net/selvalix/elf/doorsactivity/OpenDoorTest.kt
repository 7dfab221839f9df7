/*
 * Taps calendar doors under Robolectric and checks the two rules that guard them: a date rule,
 * which shows a too-soon dialog, and an order rule, which shows a toast. Each test seeds door
 * states through store, launches the calendar, clicks a door view and then asserts on the stored
 * state, the dialog or toast and the next started intent. Because the date rule depends on today,
 * allowedByDate gives what the rule should say, and the tests choose their door from it or take a
 * separate November branch. Started intents are consumed as they are read, so the order of the
 * checks matters.
 */
package net.selvalix.elf.doorsactivity

import net.selvalix.elf.freshDatabase
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door.Id.*
import net.selvalix.elf.flashlightactivity.FlashlightActivity
import net.selvalix.elf.idle
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.elf.scratchingactivity.ScratchingActivity
import net.selvalix.elf.startLauncher
import net.selvalix.elf.tannenbaumactivity.TannenbaumActivity
import net.selvalix.elf.visibleViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * DOOR1 at ordinal 0 gives day 1, so day equals the door number only while Door.Id lists its
 * constants in day order.
 */
private val Door.Id.day get() = ordinal + 1

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class OpenDoorTest {
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()
    private val table = DoorsTable(app)
    private val today = Calendar.getInstance()
    private val isNovember = today[Calendar.MONTH] == Calendar.NOVEMBER

    /** What the date rule should say today: nothing in November, up to today's door in December until the 23rd, else all. */
    private fun allowedByDate(id: Door.Id) = when {
        isNovember -> false
        today[Calendar.MONTH] == Calendar.DECEMBER && today[Calendar.DAY_OF_MONTH] <= 23 -> id.day <= today[Calendar.DAY_OF_MONTH]
        else -> true
    }

    /**
     * Each id is written as a new Door with only its state set, replacing what the table held for
     * it; with no ids nothing is written.
     */
    private fun store(state: Door.State, vararg ids: Door.Id) = ids.forEach { table.update(Door(it).apply { this.state = state }) }
    private fun stored(id: Door.Id) = table.getChristmasDoors()[id]!!.state
    /**
     * Strictly earlier days: DOOR5 gives DOOR1 to DOOR4, and DOOR1 gives an empty array.
     */
    private fun doorsUpTo(id: Door.Id) = Door.Id.allChristmasIds.filter { it.day < id.day }.toTypedArray()

    private fun calendar(): Activity = startLauncher().get().also { idle(3.0) }
    /**
     * single fails the test if no view or more than one view carries that door.
     */
    private fun doorView(activity: Activity, id: Door.Id) =
        visibleViews(activity.window.decorView).single { (it.tag as? Door)?.id == id } as ImageView

    /**
     * Doors 1, 21 and 23 scratch, 12 uses the flashlight, 24 the tree, and every other door the
     * puzzle.
     */
    private fun screenFor(id: Door.Id): Class<*> = when (id) {
        DOOR1, DOOR21, DOOR23 -> ScratchingActivity::class.java
        DOOR12 -> FlashlightActivity::class.java
        DOOR24 -> TannenbaumActivity::class.java
        else -> PuzzleActivity::class.java
    }

    /**
     * Reading nextStartedActivity removes the intent from the queue, so each launch can be
     * asserted only once. The intent must name the door's screen, carry the door name in its data,
     * resolve against the manifest, and the calendar must be finishing.
     */
    private fun assertLaunched(activity: Activity, id: Door.Id) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screenFor(id).name, intent.component!!.className)
        assertEquals("akal:$id", intent.dataString)
        assertNotNull(activity.packageManager.resolveActivity(intent, 0))
        assertTrue(activity.isFinishing)
    }

    /**
     * The message is the locked-date string with {x} replaced by the door's day number; the dialog
     * is returned so callers can press its buttons.
     */
    private fun assertTooSoonDialog(id: Door.Id): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.toast_door_locked_date).replace("{x}", "${id.day}"),
            shadowOf(dialog).message.toString())
        return dialog
    }

    @Test
    fun tappingAnUntouchedDoorTheDateAllowsPlaysItsAnimationStoresOpenedAndLaunchesItsScreen() {
        val activity = calendar()
        val view = doorView(activity, DOOR1)
        view.performClick()
        // In November even door 1 is refused: it stays UNTOUCHED and no screen is started.
        if (isNovember) {
            assertTooSoonDialog(DOOR1)
            assertEquals(Door.State.UNTOUCHED, stored(DOOR1))
            assertNull(shadowOf(activity).nextStartedActivity)
            return
        }
        // The open animation runs and OPENED is stored on the click itself, before any idling.
        assertTrue((view.drawable as AnimationDrawable).isRunning)
        assertEquals(Door.State.OPENED, stored(DOOR1))
        // No launch yet after 0.3; after a further 2.0 the screen must have been started, so the
        // launch waits for the animation.
        idle(0.3)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        idle(2.0)
        assertLaunched(activity, DOOR1)
    }

    @Test
    fun anAlreadyOpenedDoorLaunchesItsScreenAfterTheFadeOutWithoutAnimation() {
        // The latest door the date allows, or DOOR1 in November when none is: on 10 December
        // DOOR10 is chosen.
        val door = Door.Id.allChristmasIds.lastOrNull { allowedByDate(it) } ?: DOOR1
        store(Door.State.COMPLETED, *doorsUpTo(door))
        // The door just before is rewritten from COMPLETED to VIEWED, so the chosen door follows
        // an opened but not completed one.
        if (door != DOOR1) store(Door.State.VIEWED, Door.Id.getForDecemberDay(door.day - 1)!!)
        store(Door.State.OPENED, door)
        val activity = calendar()
        val view = doorView(activity, door)
        view.performClick()
        if (isNovember) {
            assertTooSoonDialog(door)
            return
        }
        // An opened door skips the open animation, and nothing is launched until the fade-out has
        // had time.
        assertFalse(view.drawable is AnimationDrawable)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        idle(1.0)
        // Tapping an opened door again leaves its stored state at OPENED.
        assertEquals(Door.State.OPENED, stored(door))
        assertLaunched(activity, door)
    }

    @Test
    fun aDoorBeyondTodayShowsTheTooSoonDialogWhoseExplainPathOpensWikipedia() {
        // null on dates when every door is allowed, for example after 23 December.
        val door = Door.Id.allChristmasIds.firstOrNull { !allowedByDate(it) }
        if (door == null) {
            // No door is too early today: even the last one opens once the one before it is open.
            store(Door.State.OPENED, *doorsUpTo(DOOR24))
            doorView(calendar(), DOOR24).performClick()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(Door.State.OPENED, stored(DOOR24))
            return
        }
        // The previous door stays untouched: the date rule speaks first.
        val activity = calendar()
        doorView(activity, door).performClick()
        val dialog = assertTooSoonDialog(door)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(Door.State.UNTOUCHED, stored(door))
        // The neutral button replaces the too-soon dialog with the explanation dialog, whose
        // positive button starts a view intent for the explanation URL.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle(0.1)
        assertFalse(dialog.isShowing)
        val moreInfo = ShadowAlertDialog.getLatestAlertDialog()!!
        assertEquals(app.getString(R.string.toast_door_locked_date_more_info), shadowOf(moreInfo).message.toString())
        moreInfo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0.1)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(app.getString(R.string.toast_door_wikipedia_url), browser.dataString)
    }

    @Test
    fun aDoorAfterAnUntouchedOneShowsTheSequenceToast() {
        // The latest allowed door other than door 1; null in November and on 1 December, when only
        // door 1 or no door is allowed.
        val door = Door.Id.allChristmasIds.lastOrNull { it != DOOR1 && allowedByDate(it) }
        if (door == null) {
            // November and 1 December: the date refuses door 2 before its order is looked at.
            doorView(calendar(), DOOR2).performClick()
            assertTooSoonDialog(DOOR2)
            assertNull(ShadowToast.getLatestToast())
            return
        }
        // dropLast(1) leaves the door just before untouched: for DOOR10, doors 1 to 8 are opened
        // and door 9 is not; for DOOR2 nothing is stored.
        store(Door.State.OPENED, *doorsUpTo(door).dropLast(1).toTypedArray())
        val activity = calendar()
        doorView(activity, door).performClick()
        assertEquals(app.getString(R.string.toast_door_locked_sequence), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(Door.State.UNTOUCHED, stored(door))
        // Idling afterwards proves that no delayed launch follows the toast.
        idle(2.0)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun whileThePreCountdownShowsOnlyTheFirstThreeDoorsReact() {
        // The pre-countdown view is made visible by hand, so this test does not depend on the
        // month.
        fun withCountdown(activity: Activity) = activity.also { it.findViewById<View>(R.id.preCountdownRoot).visibility = View.VISIBLE }
        // Door 4 is ignored silently while door 3 is untouched...
        val first = withCountdown(calendar())
        doorView(first, DOOR4).performClick()
        assertNull(ShadowToast.getLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // ...and with a hint once door 3 is open; door 1 still reacts.
        store(Door.State.OPENED, DOOR1, DOOR2, DOOR3)
        val second = withCountdown(calendar())
        doorView(second, DOOR4).performClick()
        assertEquals(app.getString(R.string.pre_countdown_later_door_clicked), ShadowToast.getTextOfLatestToast())
        assertEquals(Door.State.UNTOUCHED, stored(DOOR4))
        doorView(second, DOOR1).performClick()
        // Door 1 still obeys the date rule while the countdown shows, so November expects the
        // dialog instead of a launch.
        if (isNovember) assertTooSoonDialog(DOOR1) else idle(1.0).also { assertLaunched(second, DOOR1) }
    }
}

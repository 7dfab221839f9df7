/*
 * Robolectric tests of the age gate that the redirect to the Thanksgiving paint menu opens. On a
 * first visit the gate shows its input page, and cancel leads to the calendar. Nonexistent or
 * future dates raise an alert, while a valid date passes a confirm page, is stored and opens the
 * menu; a second visit then skips the gate. The other test checks the input rules through enter,
 * which tells whether the confirm page opened.
 */
package net.selvalix.common.agegateactivity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.main.DoorIntentUtils
import net.selvalix.elf.main.Settings
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.redirectactivity.RedirectActivity
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    /**
     * JUnit creates a new instance for each test, so each one starts on a fresh database.
     */
    init { freshDatabase() }

    /**
     * An instance field, so each test reads the application of its own Robolectric environment.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstPaintMenuVisitAsksTheBirthdateStoresItAndOpensTheMenuCancelLeadsToTheCalendar() {
        val cancelled = gateFromRedirect()
        cancelled.findViewById<View>(R.id.cancelButton).performClick()
        // Cancel has to start the calendar; only the started intent is checked, no activity is
        // built.
        assertEquals(DoorsActivity::class.java.name, shadowOf(cancelled).nextStartedActivity.component!!.className)

        // A second gate is needed because the first one was cancelled; nothing was stored, so the
        // no-birthdate check in gateFromRedirect still passes.
        val gate = gateFromRedirect()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // February 30 does not exist and tomorrow lies in the future; Calendar.MONTH counts from
        // zero, so it indexes Month.values() directly.
        val wrongAndFuture = listOf(Triple(2001, Month.FEBRUARY, 30), Triple(tomorrow[Calendar.YEAR], Month.values()[tomorrow[Calendar.MONTH]], tomorrow[Calendar.DAY_OF_MONTH]))
        for ((year, month, day) in wrongAndFuture) {
            assertFalse(enter(gate, "$year", month, "$day"))
            // Each refused date must raise an alert with the
            // agegate__alert__please_enter_correct_data message; dismissing it lets the next date
            // be tried on the same gate.
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(alert.isShowing)
            assertEquals(app.getString(R.string.agegate__alert__please_enter_correct_data), shadowOf(alert).message)
            alert.dismiss()
        }
        assertTrue(enter(gate, "1990", Month.MAY, "17"))                  // confirm page, "correct it" back to the input page
        // The fields still hold May 17, 1990, so continue opens the confirm page again.
        gate.findViewById<View>(R.id.continueButton).performClick()
        // For May 17, 1990 the confirmation text contains "17, 1990".
        assertTrue(gate.findViewById<TextView>(R.id.confirmationTextView).text.contains("17, 1990"))
        gate.findViewById<View>(R.id.continueButton).performClick()
        // The stored value encodes as "1990-05-17", so the day is kept along with the year and
        // month.
        assertEquals("1990-05-17", Settings(app).getUserBirthYearAndMonth()!!.encode())
        assertEquals(ThxPaintMenuActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)

        // With a birthdate stored, the redirect opens the paint menu directly instead of the gate.
        val second = Robolectric.buildActivity(RedirectActivity::class.java, redirectIntent()).setup().get()
        assertEquals(ThxPaintMenuActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    /** The nonexistent and future dates are refused in the test above. */
    @Test
    fun birthdateRules() {
        // The gate is built directly here, without a redirect.
        val gate = Robolectric.buildActivity(AgeGateActivity::class.java).setup().get()
        val now = Calendar.getInstance()
        val year = now[Calendar.YEAR]
        val thisMonth = Month.values()[now[Calendar.MONTH]]
        // This case has to run first: a null month clicks no month button, so a month picked by an
        // earlier call would still be selected.
        assertFalse("no month", enter(gate, "1990", null, "17"))
        assertFalse("day not a number", enter(gate, "1990", Month.MAY, "x"))
        // A numeric day is still refused when it is written with three digits.
        assertFalse("day of three digits", enter(gate, "1990", Month.MAY, "017"))
        assertFalse("day above 31", enter(gate, "1990", Month.MAY, "32"))
        assertFalse("year not a number", enter(gate, "19x0", Month.MAY, "17"))
        // For the current year Y, May 17 of Y-111 is refused while May 17 of Y-110 is accepted.
        assertFalse("more than 110 years ago", enter(gate, "${year - 111}", Month.MAY, "17"))
        assertTrue("110 years ago", enter(gate, "${year - 110}", Month.MAY, "17"))
        // Even the first day of next year is refused.
        assertFalse("next year", enter(gate, "${year + 1}", Month.JANUARY, "1"))
        // Today is accepted, and together with the refused tomorrow above this puts the limit
        // between today and tomorrow.
        assertTrue("today", enter(gate, "$year", thisMonth, "${now[Calendar.DAY_OF_MONTH]}"))
    }

    /**
     * The redirect intent carries the door id THANKSGIVING_03_PAINT_MENU, through which the tests
     * reach the paint menu.
     */
    private fun redirectIntent() = Intent(app, RedirectActivity::class.java).also {
        DoorIntentUtils.setDoorIdInIntent(it, Door.Id.THANKSGIVING_03_PAINT_MENU)
    }

    /** The age gate as the redirect after episode 02 opens it on a first visit. */
    private fun gateFromRedirect(): Activity {
        // A stored birthdate would make the redirect skip the gate, so this must still be null.
        assertNull(Settings(app).getUserBirthYearAndMonth())
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, redirectIntent()).setup().get()
        // The redirect starts the gate, and the helper builds and resumes it from that intent.
        val gate = nextStartedActivity(redirect) as AgeGateActivity
        assertTrue(gate.findViewById<View>(R.id.contentContainerInputPage).isShown)
        return gate
    }

    /** Types the year and day, picks the month, taps continue: true if the confirm page opens (then "correct it" goes back to the input page). */
    private fun enter(gate: Activity, year: String, month: Month?, day: String): Boolean {
        // The month button is found through the Month's resourceId; null leaves the month picked
        // before.
        month?.let { gate.findViewById<View>(it.resourceId).performClick() }
        gate.findViewById<TextView>(R.id.yearEditTextView).text = year
        gate.findViewById<TextView>(R.id.dayEditTextView).text = day
        gate.findViewById<View>(R.id.continueButton).performClick()
        val confirmPage = gate.findViewById<View>(R.id.contentContainerConfirmPage).isShown
        // Back on the input page the same gate can take the next entry, whose fields overwrite the
        // old text; on a refused date the input page stays and the caller dismisses the alert.
        if (confirmPage) gate.findViewById<View>(R.id.cancelButton).performClick()
        return confirmPage
    }
}

/*
 * Drives the menu screen under Robolectric: privacy, about, contact and reset buttons, the popup
 * they open, back handling, and the rate and upgrade popups started by launch extras. Most tests
 * reach the menu through the calendar's menu button and take it with nextStartedActivity, then
 * read the intents the menu starts. The popup helpers read the shared popup views, so each check
 * assumes one popup is open at a time. Started intents are consumed as they are read, so each
 * assertion reads the intent started by the step just before it.
 */
package net.selvalix.elf.menuactivity

import net.selvalix.elf.freshDatabase
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.idle
import net.selvalix.elf.main.Settings
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.startLauncher
import net.selvalix.elf.visibleViews
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class MenuTest {
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The calendar is idled before the menu button is clicked, and the started menu is returned
     * for the test to drive.
     */
    private fun menuFromCalendar(): MenuActivity {
        val calendar = startLauncher().get()
        idle(3.0)
        calendar.findViewById<View>(R.id.menuButton).performClick()
        return nextStartedActivity(calendar) as MenuActivity
    }

    private fun MenuActivity.popup() = findViewById<View>(R.id.popupRootView)
    private fun MenuActivity.popupTitle() = findViewById<TextView>(R.id.popTitleTextView).text.toString()
    /**
     * Clicks the popup's main button, whose action depends on which popup is open.
     */
    private fun MenuActivity.mainAction() = findViewById<View>(R.id.popButtonTextView).performClick()

    @Test
    fun privacyOpensThePolicyAndAboutAndContactMailTheCreatorsAndBackReturnsToTheCalendar() {
        val menu = menuFromCalendar()
        // %s is filled per locale below: an empty string for the US and de/ for Germany.
        val policy = "https://privacy.vendor.example/company/%s?package=${app.packageName}&version=1.0"
        val defaultLocale = Locale.getDefault()
        for ((locale, part) in listOf(Locale.US to "", Locale.GERMANY to "de/")) {
            Locale.setDefault(locale)
            // The locale is changed only around the click, so the address must be chosen when the
            // button is pressed; finally restores the default even if the click throws.
            try {
                menu.findViewById<View>(R.id.privacyButton).performClick()
            } finally {
                Locale.setDefault(defaultLocale)
            }
            val browser = shadowOf(menu).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals(policy.format(part), browser.dataString)
        }
        // Privacy opens the browser directly and never shows the popup.
        assertFalse(menu.popup().isShown)

        // About and contact share one flow: the popup with its title, then a mail intent through a
        // chooser, then the exit button.
        for ((button, title) in listOf(R.id.aboutButton to R.string.about_title, R.id.contactButton to R.string.contact_title)) {
            menu.findViewById<View>(button).performClick()
            assertTrue(menu.popup().isShown)
            assertEquals(menu.getString(title), menu.popupTitle())
            menu.mainAction()
            // The chooser is started for a result, so it is read from the for-result queue.
            val chooser = shadowOf(menu).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The getParcelableExtra overload without a class argument is deprecated, hence the
            // suppression.
            @Suppress("DEPRECATION") val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:", mail.dataString)
            // The mail has exactly one recipient, and its subject starts with the developer
            // subject string.
            assertArrayEquals(arrayOf("support@studio.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith(menu.getString(R.string.email_to_dev_subject)))
            menu.findViewById<View>(R.id.exitPopup).performClick()
            assertFalse(menu.popup().isShown)
        }

        menu.findViewById<View>(R.id.aboutButton).performClick()
        // With a popup open, the first back press only closes it; the second finishes the menu and
        // starts the calendar.
        menu.onBackPressed()
        assertFalse(menu.popup().isShown)
        assertFalse(menu.isFinishing)
        menu.onBackPressed()
        assertEquals(DoorsActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun resetClosesEveryDoorAndTheCalendarDrawsThemClosedAgain() {
        val table = DoorsTable(app)
        // Two completed doors give the reset something to undo.
        for (id in listOf(Door.Id.DOOR1, Door.Id.DOOR2)) table.update(Door(id).apply { state = Door.State.COMPLETED })
        val controller = startLauncher()
        idle(3.0)
        val calendar = controller.get()
        calendar.findViewById<View>(R.id.menuButton).performClick()
        // The calendar is paused while the menu is in front, so its later resume reruns the
        // calendar's resume path.
        controller.pause()
        val menu = nextStartedActivity(calendar) as MenuActivity
        menu.findViewById<View>(R.id.resetButton).performClick()
        assertEquals(menu.getString(R.string.reset_title), menu.popupTitle())
        menu.mainAction()
        assertTrue(menu.isFinishing)
        // Confirming reset finishes the menu and returns every stored door to UNTOUCHED.
        assertTrue(table.getChristmasDoors().values.all { it.stateIs(Door.State.UNTOUCHED) })

        controller.resume()
        idle(3.0)
        // After the calendar resumes, the wasJustReset flag reads false.
        assertFalse(DoorsActivity.wasJustReset)
        val doors = visibleViews(calendar.window.decorView).mapNotNull { it.tag as? Door }
        // The same calendar instance must now draw all 24 doors with closed images.
        assertEquals(24, doors.size)
        assertTrue(doors.all { it.image!!.filenameWithoutExtension.endsWith("_closed") })
    }

    @Test
    fun theRateAndUpgradeExtrasShowTheirPopupsWhichOpenTheStore() {
        val calendar = startLauncher().get()
        // This launch opens the rating popup as soon as the menu is created.
        MenuActivity.launchAndShowRatingMessage(calendar)
        val rate = nextStartedActivity(calendar) as MenuActivity
        assertTrue(rate.popup().isShown)
        assertEquals(rate.getString(R.string.rate_title), rate.popupTitle())
        rate.mainAction()
        assertEquals("market://details?id=${app.packageName}", shadowOf(rate).nextStartedActivity.dataString)
        // Following the rating link records a flag in Settings.
        assertTrue(Settings(app).getFlag_userWasForwardedToRateScreen())

        // The extra alone makes a freshly built menu open the upgrade popup.
        val intent = Intent(app, MenuActivity::class.java).putExtra(MenuActivity.LAUNCH_UPGRADE_SCREEN, true)
        val upgrade = Robolectric.buildActivity(MenuActivity::class.java, intent).setup().get()
        assertEquals(upgrade.getString(R.string.menu_item__upgrade), upgrade.popupTitle())
        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at (10, 10) on the popup root closes it and opens the upgrade store
        // page.
        upgrade.popup().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertFalse(upgrade.popup().isShown)
        assertEquals("market://details?id=com.dancingsquirrel.giant", shadowOf(upgrade).nextStartedActivity.dataString)
    }
}

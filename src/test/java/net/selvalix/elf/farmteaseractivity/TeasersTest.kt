/*
 * Checks the two teaser screens under Robolectric: a tap on the stage requests a store page and
 * then leads back to the calendar, and the stage layout survives a pause. The first two tests
 * start a teaser through its launch method, take the started screen with nextStartedActivity,
 * touch the stage and read the started intents. returnsToTheCalendar consumes one started intent,
 * so when it runs decides which intent the store-page assertion reads.
 */
package net.selvalix.elf.farmteaseractivity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.holdRemoteSettingsFetch
import net.selvalix.elf.idle
import net.selvalix.elf.iximixiteaseractivity.IximixiTeaserActivity
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.stageViews
import net.selvalix.elf.startLauncher
import net.selvalix.elf.touchStage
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class TeasersTest {
    init { freshDatabase() }

    @Test
    fun theFarmTeaserTapRequestsTheFarmStorePageAndBackReturnsToTheCalendar() {
        // launch only needs an Activity to start from, so a bare one built by Robolectric is
        // enough.
        val calendar = Robolectric.buildActivity(Activity::class.java).setup().get()
        FarmTeaserActivity.launch(calendar)
        val teaser = nextStartedActivity(calendar).also { idle(1.0) }
        // One tap at this stage point both requests the store page and closes the story panel
        // through its own back press.
        touchStage(teaser, 640 to 300)
        assertEquals("market://details?id=net.selvalix.farm", shadowOf(teaser).nextStartedActivity.dataString)
        // The tap's own back press only closed the story panel.
        assertFalse(teaser.findViewById<View>(R.id.narratorContainer).isShown)
        teaser.onBackPressed()
        // Only the second back press, made by the test, sends the teaser back to the calendar.
        returnsToTheCalendar(teaser)
    }

    @Test
    fun theIximixiTeaserOpensFromTheCalendarButtonInChristmasTimeAndItsTapLeadsToTheStore() {
        val table = DoorsTable(RuntimeEnvironment.getApplication())
        table.update(table.getChristmasDoors()[Door.Id.DOOR10]!!.apply { state = Door.State.OPENED })
        holdRemoteSettingsFetch()
        val calendar = startLauncher().get().also { idle(3.0) }
        val now = Calendar.getInstance()
        // && binds tighter than ||, so this is 12 to 31 December or 1 to 15 January: true on 20
        // December, false on 16 January.
        val christmasTime = now[Calendar.MONTH] == Calendar.DECEMBER && now[Calendar.DAY_OF_MONTH] >= 12 ||
            now[Calendar.MONTH] == Calendar.JANUARY && now[Calendar.DAY_OF_MONTH] <= 15
        // Outside 12 December - 15 January the calendar's button is the Thanksgiving one; the teaser is then started directly.
        if (christmasTime) calendar.findViewById<View>(R.id.thanksgivingButton).performClick().also { idle(1.0) }
        else IximixiTeaserActivity.launch(calendar)
        // The cast fails the test if the calendar started some other screen.
        val teaser = nextStartedActivity(calendar) as IximixiTeaserActivity
        idle(1.0)
        touchStage(teaser, 640 to 300)
        // Started intents come back last first: the calendar, then the store page requested before it.
        returnsToTheCalendar(teaser)
        // The calendar intent was consumed by returnsToTheCalendar, so the next one is the store
        // page requested earlier.
        assertEquals("market://details?id=net.selvalix.ixixmas", shadowOf(teaser).nextStartedActivity.dataString)
    }

    @Test
    fun bothTeasersShowTheTapTextAtTheBottomAndKeepOneStageAcrossAPause() {
        // The same layout checks run for both teaser classes, each in a freshly built activity.
        for (screen in listOf(FarmTeaserActivity::class.java, IximixiTeaserActivity::class.java)) {
            val controller = Robolectric.buildActivity(screen).setup().also { idle(1.0) }
            val teaser = controller.get()
            // single fails unless the stage holds exactly one TextView, the tap text.
            val tapText = stageViews(teaser).filterIsInstance<TextView>().single()
            // The text must start below the middle of the root layout.
            assertTrue(tapText.top > teaser.findViewById<View>(R.id.rootFrameLayout).height / 2)
            val shown = stageViews(teaser).size
            // A pause and resume must neither add nor drop stage views, so resuming does not build
            // the stage a second time.
            controller.pause().resume()
            idle(1.0)
            assertEquals(shown, stageViews(teaser).size)
        }
    }

    /**
     * Consumes the teaser's next started intent, which must open the calendar while the teaser is
     * finishing.
     */
    private fun returnsToTheCalendar(teaser: Activity) {
        idle(1.0)
        assertTrue(teaser.isFinishing)
        assertEquals(DoorsActivity::class.java.name, shadowOf(teaser).nextStartedActivity.component!!.className)
    }
}

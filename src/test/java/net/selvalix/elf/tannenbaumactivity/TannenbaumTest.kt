/*
 * Plays the DOOR24 candle scene in landscape under Robolectric. With the story panel closed, it
 * holds a touch at one point per candle and checks that the first flame lights only after a full
 * hold. It then checks that all three flames show, that the two elf-boy views swap, and that the
 * success panel's continue button starts FarmTeaserActivity.
 */
package net.selvalix.elf.tannenbaumactivity

import android.view.View
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.farmteaseractivity.FarmTeaserActivity
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.idle
import net.selvalix.elf.launchDayScreen
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.stageViews
import net.selvalix.elf.touchStage
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class TannenbaumTest {
    /**
     * JUnit builds a new instance for each test, so freshDatabase runs before every test, ahead of
     * launchDayScreen.
     */
    init { freshDatabase() }

    @Test
    fun holdingTheMatchAtEveryCandleLightsThemAllAndContinueOpensTheFarmTeaser() {
        val activity = launchDayScreen(TannenbaumActivity::class.java, Door.Id.DOOR24)
        // single throws unless exactly one stage view carries the tag, so a missing or duplicated
        // tag fails here rather than at an assertion.
        fun view(tag: String) = stageViews(activity).single { it.tag == tag }
        activity.onBackPressed()   // closes the story panel, which covers the bottom of the stage
        val flames = (1..3).map { view("anim_flamme$it") }
        // The match flame sits at (-37, -210) from the finger; a candle lights after six checks in a row (200 ms apart) within reach.
        touchStage(activity, 557 to 510)
        // Six checks 200 ms apart take 1.2 s, so the first flame must still be out after 1.0 and
        // lit after 1.4. With the offset above, this touch puts the match at (520, 300).
        idle(1.0)
        assertFalse(flames[0].isShown)
        idle(0.4)
        assertEquals(listOf(true, false, false), flames.map { it.isShown })
        touchStage(activity, 767 to 510)
        idle(1.4)
        touchStage(activity, 662 to 660)
        idle(1.4)
        assertTrue(flames.all { it.isShown })
        assertTrue(view("elfboy_after").isShown && !view("elfboy_before").isShown)
        idle(30.0)
        assertTrue(activity.findViewById<View>(R.id.elfSuccessContainer).isShown)
        tapInWindow(activity, R.id.continueButton)
        idle(1.0)
        // The !! also fails the test if the started intent names no component.
        assertEquals(FarmTeaserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

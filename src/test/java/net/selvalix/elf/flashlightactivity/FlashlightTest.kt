/*
 * Plays the door 12 flashlight scene under Robolectric by touching stage points and tapping tagged
 * stage views. The first test follows the full path: the story panel is closed, ten touches at the
 * lamp reveal it, switching it on lights the scene, the success panel appears and continuing
 * returns to the calendar. The second test builds the scene from the intent that
 * DayActivity.launch started, so it can pause and resume it after success and check that switching
 * on again does not complete the scene a second time.
 */
package net.selvalix.elf.flashlightactivity

import android.app.Activity
import android.view.View
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.idle
import net.selvalix.elf.launchDayScreen
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.puzzleactivity.DayActivity
import net.selvalix.elf.stageViews
import net.selvalix.elf.touchStage
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The boss counts lamp touches at most every 60 ms by System.currentTimeMillis: instrumenting the package puts it on the test clock.
@Config(qualifiers = LANDSCAPE, instrumentedPackages = ["net.selvalix.elf.flashlightactivity"])
class FlashlightTest {
    init { freshDatabase() }

    @Test
    fun tenTouchesAtTheLampRevealItAndSwitchingItOnGivesSuccess() {
        val activity = launchDayScreen(FlashlightActivity::class.java, Door.Id.DOOR12)
        // Looks up a stage view by its tag; single fails if the tag is missing or repeated.
        fun view(tag: String) = stageViews(activity).single { it.tag == tag }
        activity.onBackPressed()   // closes the story panel, which covers the bottom of the stage
        touchStage(activity, 640 to 384)
        // A touch away from the lamp leaves the flashlight hidden.
        assertFalse(view("flashlight").isShown)
        repeat(10) { touchStage(activity, 306 to 706) }   // beside the lamp, beyond its reach
        assertFalse(view("bight").isShown)
        // Nine touches at the lamp are not enough and the tenth reveals it, so exactly ten are
        // needed.
        repeat(9) { touchStage(activity, 176 to 706) }
        assertFalse(view("bight").isShown)
        touchStage(activity, 176 to 706)
        assertTrue(view("bight").isShown)
        // Clicking the revealed lamp shows the lit scene at once; the success panel follows only
        // after idling.
        view("bight").performClick()
        assertTrue(view("12_light").isShown)
        idle(4.5)
        assertTrue(activity.findViewById<View>(R.id.elfSuccessContainer).isShown)
        // Continue is tapped through the window, and after idling the calendar must be started.
        tapInWindow(activity, R.id.continueButton)
        idle(1.0)
        assertEquals(DoorsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun afterAPauseTheCompletedSceneDoesNotCompleteAgain() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        DayActivity.launch(from, FlashlightActivity::class.java, Door.Id.DOOR12)
        // Building the activity from the started intent gives a controller, which the test needs
        // to pause and resume the scene.
        val controller = Robolectric.buildActivity(FlashlightActivity::class.java, shadowOf(from).nextStartedActivity).setup().also { idle(1.0) }
        val activity = controller.get()
        fun view(tag: String) = stageViews(activity).single { it.tag == tag }
        activity.onBackPressed()
        touchStage(activity, 640 to 384)
        // The same ten lamp touches as in the first test reveal the lamp here.
        repeat(10) { touchStage(activity, 176 to 706) }
        view("bight").performClick()
        idle(4.5)
        // The scene had already succeeded before this pause and resume.
        controller.pause().resume()
        idle(1.0)
        activity.onBackPressed()   // the story panel shown again on resume
        activity.onBackPressed()   // the success panel
        view("12_light").performClick()
        idle(4.5)
        // Switching the light on again and waiting as long as before must not show the success
        // panel.
        assertFalse(activity.findViewById<View>(R.id.elfSuccessContainer).isShown)
    }
}

/*
 * Runs the Thanksgiving episodes under Robolectric in landscape. The first test goes from the
 * launcher through the calendar's Thanksgiving control, the dinner puzzle and the sleep puzzle to
 * the paint menu. There it paints one part and checks that the part's bitmap is stored and that
 * its colour is drawn. The second test pauses and resumes during dinner and checks that the
 * rebuilt scene still completes. Each step works on the activity the step before started: puzzle
 * takes a started PuzzleActivity and closes its story, and redirect checks that a finished puzzle
 * handed over to RedirectActivity with the next door.
 */
package net.selvalix.elf.thxpaintingactivity

import net.selvalix.elf.freshDatabase
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.common.agegateactivity.Month
import net.selvalix.common.agegateactivity.YearAndMonthAndDay
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.idle
import net.selvalix.elf.main.DoorIntentUtils
import net.selvalix.elf.main.Settings
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.paintAPart
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.elf.redirectactivity.RedirectActivity
import net.selvalix.elf.stageToWindow
import net.selvalix.elf.stageViews
import net.selvalix.elf.startLauncher
import net.selvalix.elf.svg.PuzzlePiece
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
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = LANDSCAPE)
class ThanksgivingSpecialTest {
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kotlin runs initializers in declaration order, so this table is made after the init block
     * has called freshDatabase.
     */
    private val table = DoorsTable(app)

    @Test
    fun thanksgivingButtonLeadsThroughDinnerAndSleepToThePaintMenuWhereAPaintedPartIsStoredAndShown() {
        // The age gate was passed on an earlier visit (AgeGateTest covers the first one).
        Settings(app).setUserBirthYearAndMonth(YearAndMonthAndDay(1990, Month.MAY, 17))
        val calendar = startLauncher().get().also { idle(3.0) }
        clickTheThanksgivingControlForToday(calendar)
        val dine = puzzle(calendar, Door.Id.THANKSGIVING_01_DINE)
        setTheTable(dine)
        serveDinner(dine)

        // The finished dinner puzzle starts a RedirectActivity, and that activity in turn starts
        // the sleep puzzle, hence the nested calls.
        val sleep = puzzle(redirect(dine, Door.Id.THANKSGIVING_02_SLEEP), Door.Id.THANKSGIVING_02_SLEEP)
        idle(5.0)
        touchStage(sleep, 1080 to 130)                          // the dream bubble
        idle(1.0)
        // The !! fails the test if the door has no row at all.
        assertEquals(Door.State.COMPLETED, table.allDoors[Door.Id.THANKSGIVING_02_SLEEP]!!.state)

        val menu = nextStartedActivity(redirect(sleep, Door.Id.THANKSGIVING_03_PAINT_MENU)) as ThxPaintMenuActivity
        idle(1.0)
        assertFalse(menu.findViewById<View>(R.id.continueButton).isShown)   // nothing painted, nothing to share
        // The colour is read from menuAgain, the activity paintAPart returns, not from the first
        // menu.
        val menuAgain = paintAPart(menu, 640 to 375, 1200 to 350) as ThxPaintMenuActivity   // the fruit, green
        assertTrue(ImageStorageHelper.loadBitmap(app, ThxPaintMenuBoss.PaintPart.fruit.getBitmapFilename()) != null)
        val centre = pixelAt(menuAgain, 640f, 375f)
        // For example, 0xFF20A030 passes: green 0xA0 is 160, red 0x20 is 32 and blue 0x30 is 48.
        // The hex value in the message shows which channel failed.
        assertTrue("fruit centre shows the green stroke: ${Integer.toHexString(centre)}",
            Color.green(centre) > 120 && Color.red(centre) < 100 && Color.blue(centre) < 100)
    }

    @Test
    fun afterAPauseTheRebuiltDinnerScenePlaysThroughToTheSleepEpisode() {
        // A plain activity acts as the caller, so the intent PuzzleActivity.launch starts can be
        // taken from its shadow.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PuzzleActivity.launch(from, Door.Id.THANKSGIVING_01_DINE)
        val controller = Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val dine = closeTheStory(controller.get())
        setTheTable(dine)
        controller.pause().resume()                             // the pending steps are dropped, the scene is rebuilt
        // closeTheStory only idles when no narrator shows, so this call works whether or not the
        // rebuilt scene opens the story again.
        closeTheStory(dine)
        setTheTable(dine)
        serveDinner(dine)
        redirect(dine, Door.Id.THANKSGIVING_02_SLEEP)
    }

    /** The table cloth onto the table; once pie and fruit show, both onto the table too. */
    private fun setTheTable(dine: Activity) {
        touchStage(dine, 320 to 50, 640 to 470)
        idle(6.5)
        assertTrue(shown(dine, "pie") && shown(dine, "fruit"))
        touchStage(dine, 1180 to 700, 770 to 560)
        touchStage(dine, 1180 to 580, 510 to 560)
    }

    /** Once the family sits at the table, a bib for each elf; they eat and the episode completes. */
    private fun serveDinner(dine: Activity) {
        idle(11.5)
        // There are four touches from x 1190, with rows 90 apart, each ending at (600, 300). After
        // them, all four bibs are expected.
        for (y in listOf(70, 160, 250, 340)) touchStage(dine, 1190 to y, 600 to 300)
        assertTrue(listOf("elf_kid_bib", "elf_s_bib", "elf_dad_bib", "elf_mom_bib").all { shown(dine, it) })
        idle(10.0)
        assertEquals(Door.State.COMPLETED, table.allDoors[Door.Id.THANKSGIVING_01_DINE]!!.state)
    }

    /** The calendar's Thanksgiving control depends on the days left until 24 December (PreCountdownBoss). */
    private fun clickTheThanksgivingControlForToday(calendar: Activity) {
        val now = Calendar.getInstance()
        val xmas = Calendar.getInstance().apply { set(Calendar.MONTH, Calendar.DECEMBER); set(Calendar.DAY_OF_MONTH, 24) }
        // Before October the count is 0, so the single-click button is used. Otherwise it is the
        // day-of-year difference in the same year. In a non-leap year, 24 December is day 358: on
        // 20 November (day 324) the count is 34, so the countdown root is used; on 1 December (day
        // 335) it is 23, so the corner button is used; on 10 December it is 14, so the plain
        // button is used. After the 24th the count goes negative, which also gives the plain
        // button.
        val days = if (now[Calendar.MONTH] >= Calendar.OCTOBER) xmas[Calendar.DAY_OF_YEAR] - now[Calendar.DAY_OF_YEAR] else 0
        val (id, clicks) = when {
            days > 23 -> R.id.preCountdownRoot to 2
            days > 17 -> R.id.thx_button_in_corner_with_text_imageview to 2
            else -> R.id.thanksgivingButton to 1
        }
        val control = calendar.findViewById<View>(id)
        assertTrue(control.isShown)
        // The two-click controls first show the first-doors hint, which is checked here. The
        // second click below is the one that opens the episode.
        if (clicks == 2) {
            control.performClick()
            assertEquals(app.getString(R.string.pre_countdown_first_doors_hint),
                calendar.findViewById<TextView>(R.id.preCountdownKeyHintTextView).text.toString())
        }
        control.performClick()
        idle(1.0)
    }

    private fun puzzle(from: Activity, id: Door.Id): PuzzleActivity {
        val puzzle = nextStartedActivity(from) as PuzzleActivity
        // A PuzzleActivity opened for another door fails here, before its story is closed.
        assertEquals(id, puzzle.doorId)
        return closeTheStory(puzzle)
    }

    private fun closeTheStory(puzzle: PuzzleActivity): PuzzleActivity {
        idle(1.0)
        puzzle.findViewById<View>(R.id.exitView).let { exit ->
            while (puzzle.findViewById<View>(R.id.narratorContainer).isShown) {
                // Pages forward with the right arrow while it shows, and uses the exit view once
                // it does not. The loop stops only when the narrator container hides.
                puzzle.findViewById<View>(R.id.rightArrowView).takeIf { it.isShown }?.performClick() ?: exit.performClick()
            }
        }
        return puzzle
    }

    private fun redirect(from: Activity, id: Door.Id): Activity {
        assertTrue(from.isFinishing)
        // peekNextStartedActivity leaves the intent queued, so both checks read the same intent
        // before nextStartedActivity below takes it.
        assertEquals(RedirectActivity::class.java.name, shadowOf(from).peekNextStartedActivity().component!!.className)
        assertEquals(id, DoorIntentUtils.getDoorIdFromIntent(shadowOf(from).peekNextStartedActivity()))
        return nextStartedActivity(from)
    }

    private fun shown(activity: Activity, tag: String): Boolean {
        // A tag may be a plain string or a PuzzlePiece matched by name. Any other tag type gives
        // null from as? and matches only through equality.
        return stageViews(activity).any { (it.tag == tag || (it.tag as? PuzzlePiece)?.name == tag) && it.isShown }
    }

    /** The colour the topmost painted part shows at a stage point. */
    private fun pixelAt(menu: Activity, x: Float, y: Float): Int {
        val p = stageToWindow(menu, x, y)
        val at = IntArray(2)
        // Later stage views count as higher, so last picks the topmost one whose half-open bounds
        // contain the point. If no painted view contains the point, last throws.
        val part = stageViews(menu).filterIsInstance<PaintedDisplayView>().last { v ->
            v.getLocationInWindow(at); p.x >= at[0] && p.x < at[0] + v.width && p.y >= at[1] && p.y < at[1] + v.height
        }
        part.getLocationInWindow(at)
        // The part is drawn into its own ARGB bitmap, so the point is shifted by the view's window
        // origin before its pixel is read.
        val bitmap = Bitmap.createBitmap(part.width, part.height, Bitmap.Config.ARGB_8888)
        part.draw(Canvas(bitmap))
        return bitmap.getPixel((p.x - at[0]).toInt(), (p.y - at[1]).toInt())
    }
}

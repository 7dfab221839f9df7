/*
 * Robolectric tests open each puzzle door the way the calendar does and play it with dispatched
 * touch events and clicks, then check the stored door state and which stage views are shown.
 * open() launches through DayActivity.launch from a lazily started calendar and builds the
 * PuzzleActivity that was started; pieces() and stageViews() find the stage's views by their tags;
 * dropOnTarget() turns a piece's target, held in stage pixels, into screen coordinates and drags
 * the piece there. finish() waits the door's delay, checks COMPLETED and the success title, taps
 * continue and expects the calendar to be started again. Every wait goes through idle(), which the
 * config also makes the package's own System.currentTimeMillis timers follow.
 */
package net.selvalix.elf.puzzleactivity

import net.selvalix.elf.freshDatabase
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.idle
import net.selvalix.elf.stageViews
import net.selvalix.elf.startLauncher
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The puzzle doors, started as the calendar starts them and played to their end by touches. */
@RunWith(RobolectricTestRunner::class)
// The package's own timers read System.currentTimeMillis (list taps, fades): instrumenting it puts them on the test clock.
@Config(qualifiers = LANDSCAPE, instrumentedPackages = ["net.selvalix.elf.puzzleactivity"])
class PuzzleDoorsTest {
    /**
     * Each test instance starts from a fresh database, so every door begins UNTOUCHED.
     */
    init { freshDatabase() }

    private val table = DoorsTable(RuntimeEnvironment.getApplication())
    /**
     * Lazy, so the calendar starts only when a test first opens a door; every door opened in one
     * test is launched from this same calendar.
     */
    private val calendar: Activity by lazy { startLauncher().get() }

    @Test
    fun standardDragDoorsStoreCompletionShowSuccessAndReturnToTheCalendar() {
        // Doors played with a single drag onto the target, each expected to show its success panel
        // within 25 s.
        val standard = listOf(2, 3, 5, 6, 9, 13, 14, 17, 18, 19)
        // valueOf builds "DOOR2", "DOOR3" and so on; an unknown name throws.
        for (id in standard.map { Door.Id.valueOf("DOOR$it") }) {
            val puzzle = open(id).get()
            val piece = pieces(puzzle).single()
            dropOnTarget(puzzle, piece)
            assertTrue(piece.isSuccessFullyPlaced)
            // The slot image drawn at the target is hidden once the piece is placed.
            assertFalse(piece.imageViewToHideWhenPieceWasPlaced!!.isShown)
            finish(puzzle, id, 25.0)
        }
    }

    @Test
    fun aDropBeyondThreeHundredStagePixelsDoesNotPlaceButOneWithinSnapsOntoTheDrawnTarget() {
        val puzzle = open(Door.Id.DOOR5).get()
        val piece = pieces(puzzle).single()
        val view = piece.imageViewForPuzzlePiece!!
        // 310 stage units times the scale gives screen pixels; beyond 300 the drop is not
        // accepted.
        dropOnTarget(puzzle, piece, dx = 310 * scale(puzzle))
        // Three seconds pass so a delayed completion would also show.
        idle(3.0)
        assertFalse(piece.isSuccessFullyPlaced)
        assertEquals(Door.State.UNTOUCHED, table.allDoors[Door.Id.DOOR5]!!.state)
        assertFalse(puzzle.findViewById<View>(R.id.elfSuccessContainer).isShown)
        // The slot drawn at the target, which the placed piece hides.
        val slot = piece.imageViewToHideWhenPieceWasPlaced!!.layoutParams as FrameLayout.LayoutParams
        // 290 stage units is within the limit, so this drop places the piece.
        dropOnTarget(puzzle, piece, dx = 290 * scale(puzzle))
        assertTrue(piece.isSuccessFullyPlaced)
        // Lets the snap's layout change take effect before margins are read.
        idle(0.1)
        val at = view.layoutParams as FrameLayout.LayoutParams
        // The placed piece takes exactly the slot's margins, not the 290-unit offset it was
        // dropped at.
        assertEquals(listOf(slot.leftMargin, slot.topMargin), listOf(at.leftMargin, at.topMargin))
    }

    @Test
    fun theTrainDoorRunsTheTrainThenShowsSuccess() {
        val puzzle = open(Door.Id.DOOR4).get()
        val piece = pieces(puzzle).single()
        dropOnTarget(puzzle, piece)
        // The train image is found by its tag and must be running an animation right after
        // placement.
        val train = stageViews(puzzle).single { it.tag == "bahn_complete" }
        assertTrue(train.isShown && train.animation != null)
        assertFalse(piece.imageViewForPuzzlePiece!!.isShown)
        // Each started view animation moves Robolectric's clock on by its duration, so the wait is read off the clock.
        val placedAt = SystemClock.uptimeMillis()
        val success = puzzle.findViewById<View>(R.id.elfSuccessContainer)
        // Idles in 0.1 s steps until the panel shows, giving up after 20 s of clock time.
        while (!success.isShown && SystemClock.uptimeMillis() - placedAt < 20000) idle(0.1)
        // The train takes at least 11 s before success, so finish() adds no further wait.
        assertTrue(SystemClock.uptimeMillis() - placedAt >= 11000)
        finish(puzzle, Door.Id.DOOR4, 0.0)
    }

    @Test
    fun theListTicksOnceForEachTapAtLeastTwoSecondsApart() {
        val puzzle = open(Door.Id.DOOR7).get()
        val button = stageViews(puzzle).single { (it.tag as? Knopf)?.name == "listbutton" }
        val haken = pieces(puzzle).associateBy { it.name }
        // The first tap ticks haken02 and hides the initial list.
        button.performClick()
        assertTrue(haken["haken02"]!!.imageViewForPuzzlePiece!!.isShown)
        assertFalse(stageViews(puzzle).single { it.tag == "initialList" }.isShown)
        idle(1.0)
        // Only 1 s after the counted tap, so this one is ignored and haken03 stays hidden.
        button.performClick()
        assertFalse(haken["haken03"]!!.imageViewForPuzzlePiece!!.isShown)
        idle(1.5)
        // Now 2.5 s after the last counted tap, so haken03 is ticked.
        button.performClick()
        assertTrue(haken["haken03"]!!.imageViewForPuzzlePiece!!.isShown)
        idle(2.1)
        button.performClick()
        // A further counted tap shows haken03's placed image.
        assertTrue(haken["haken03"]!!.imageViewToShowWhenPieceWasPlaced!!.isShown)
        finish(puzzle, Door.Id.DOOR7, 8.5)
    }

    @Test
    fun dialingSantasNumberWithOneWrongKeyOnTheWayConnectsTheCall() {
        val puzzle = open(Door.Id.DOOR8).get()
        // Keys are matched by the name in their Knopf tag.
        val keys = stageViews(puzzle).filter { it.tag is Knopf }.associateBy { (it.tag as Knopf).name }
        val first = stageViews(puzzle).single { it.tag == "number0001" } as ImageView
        // The first digit slot's normal bitmap, compared by identity below.
        val normal = bitmap(first)
        keys.getValue("star").performClick()
        // A key press swaps the slot's bitmap for another one while it stays shown.
        assertNotSame(normal, bitmap(first))
        assertTrue(first.isShown)
        idle(0.8)
        // After 0.8 s the slot has the same bitmap object back.
        assertSame(normal, bitmap(first))
        // The ten presses that follow the star press above; after them every key is hidden.
        val number = listOf("hat", "tannenbaum", "tannenbaum", "heart", "star", "hat", "tannenbaum", "star", "heart", "heart")
        number.forEach { keys.getValue(it).performClick() }
        assertTrue(keys.values.none { it.isShown })
        val santa = puzzle.findViewById<TextView>(R.id.santaPhoneTextView)
        assertTrue(santa.isShown && santa.text.startsWith("Ho ho ho"))
        val image = stageViews(puzzle).single { it.tag == "phonetext" }.layoutParams as FrameLayout.LayoutParams
        val text = santa.layoutParams as FrameLayout.LayoutParams
        // Santa's text is placed at the same margins as the phonetext image.
        assertEquals(listOf(image.leftMargin, image.topMargin), listOf(text.leftMargin, text.topMargin))
        finish(puzzle, Door.Id.DOOR8, 8.5)
    }

    @Test
    fun theMapPathAppearsStepByStepBeforeSuccess() {
        val puzzle = open(Door.Id.DOOR10).get()
        dropOnTarget(puzzle, pieces(puzzle).single())
        // The four path steps are tagged path01 to path04.
        val steps = (1..4).map { n -> stageViews(puzzle).single { it.tag == "path0$n" } }
        idle(0.6)
        // 0.6 s after the drop only the first step is shown.
        assertEquals(listOf(true, false, false, false), steps.map { it.isShown })
        idle(1.5)
        assertTrue(steps.all { it.isShown })
        // The door is still UNTOUCHED while the path is drawn; finish() waits 9 s for completion.
        assertEquals(Door.State.UNTOUCHED, table.allDoors[Door.Id.DOOR10]!!.state)
        finish(puzzle, Door.Id.DOOR10, 9.0)
    }

    @Test
    fun clearingTheCaveSnowRevealsTheTriggerThatLeadsIntoTheCave() {
        val puzzle = open(Door.Id.DOOR11).get()
        val snow = pieces(puzzle).single()
        val trigger = stageViews(puzzle).single { it.tag == "clickthis" }
        // from.x minus to.x as dx puts the top-left corner back where the snow lay; for example
        // from.x 900 and to.x 400 at scale 1 give away 500, and 290 units less leave it 210 right
        // of the target.
        val away = (snow.from!!.position.x - snow.to!!.position.x).toFloat()   // the target lies left of where the snow lay
        dropOnTarget(puzzle, snow, dx = away - 290 * scale(puzzle))           // moved 290 stage units: not yet over 300
        assertFalse(trigger.isShown)
        dropOnTarget(puzzle, snow, dx = away - 320 * scale(puzzle))
        // A move past 300 units reveals the trigger and stores COMPLETED at once, before any
        // panel.
        assertTrue(trigger.isShown)
        assertEquals(Door.State.COMPLETED, table.allDoors[Door.Id.DOOR11]!!.state)
        trigger.performClick()
        idle(20.0)
        // Twenty seconds after the trigger the panel is still hidden; finish() waits 2 s more
        // before expecting it.
        assertFalse(puzzle.findViewById<View>(R.id.elfSuccessContainer).isShown)
        finish(puzzle, Door.Id.DOOR11, 2.0)
    }

    @Test
    fun theRocketFuseBurnsDownThenTheDoorCompletes() {
        val puzzle = open(Door.Id.DOOR15).get()
        dropOnTarget(puzzle, pieces(puzzle).single())
        // Placing the piece shows the rocket background before the trigger is clicked.
        assertTrue(stageViews(puzzle).single { it.tag == "d15_rocket_bg" }.isShown)
        stageViews(puzzle).single { it.tag == "clickthis" }.performClick()
        assertTrue(stageViews(puzzle).single { it.tag == "d15_trigger_to" }.isShown)
        assertTrue(stageViews(puzzle).single { it.tag == "anim_fuse" }.isShown)
        // One second after the click the d15_bg_03 image is shown while the door stays UNTOUCHED.
        idle(1.0)
        assertTrue(stageViews(puzzle).single { it.tag == "d15_bg_03" }.isShown)
        assertEquals(Door.State.UNTOUCHED, table.allDoors[Door.Id.DOOR15]!!.state)
        finish(puzzle, Door.Id.DOOR15, 19.0)
    }

    @Test
    fun snowDropsFallWhereverTheyAreLetGoAndFinishTheSnowDoors() {
        for (id in listOf(Door.Id.DOOR16, Door.Id.DOOR22)) {
            val puzzle = open(id).get()
            for (drop in pieces(puzzle)) {
                // Each flake's tag comes from its drop's name, with "drop" turned into "flake"
                // after the "anim_snow" prefix.
                val flake = stageViews(puzzle).single { it.tag == "anim_snow" + drop.name.replace("drop", "flake") }
                val top = flake.top
                // The offset from target back to the start releases each drop where it lay; it
                // still counts as placed.
                dropOnTarget(puzzle, drop, dx = (drop.from!!.position.x - drop.to!!.position.x).toFloat(), dy = (drop.from!!.position.y - drop.to!!.position.y).toFloat())
                assertTrue(drop.isSuccessFullyPlaced && flake.isShown)
                idle(1.0)
                // One second later the flake has moved down from its starting top.
                assertTrue(flake.top > top)
            }
            finish(puzzle, id, 14.0)
        }
    }

    @Test
    fun aPlacedBucketShowsItsWaterAndThePropellerTakesOff() {
        val puzzle = open(Door.Id.DOOR20).get()
        val bucket = pieces(puzzle).single()
        dropOnTarget(puzzle, bucket)
        assertTrue(bucket.imageViewToShowWhenPieceWasPlaced!!.isShown)
        assertTrue(stageViews(puzzle).single { it.tag == "anim_propeller" }.isShown)
        finish(puzzle, Door.Id.DOOR20, 6.5)
    }

    @Test
    fun soundsStillPlayAfterPauseAndResume() {
        var players = 0
        // The shadow's create listener counts each MediaPlayer the activity makes.
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        val controller = open(Door.Id.DOOR3)
        assertEquals(1, players)
        // Pause then resume makes one new player, so sound is set up again on resume.
        controller.pause().resume()
        assertEquals(2, players)
    }

    /** Starts the door's screen from the calendar, as the calendar does, and lets the stage fade in. */
    private fun open(id: Door.Id): ActivityController<PuzzleActivity> {
        // The calendar starts the door's screen; its recorded intent is used to build and run the
        // activity through to resume, and the 1 s idle covers the stage fade-in.
        DayActivity.launch(calendar, PuzzleActivity::class.java, id)
        return Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(calendar).nextStartedActivity).setup().also { idle(1.0) }
    }

    private fun stage(puzzle: PuzzleActivity) = puzzle.findViewById<FrameLayout>(R.id.rootFrameLayout)

    private fun pieces(puzzle: PuzzleActivity) = stageViews(puzzle).mapNotNull { it.tag as? PuzzlePiece }

    /**
     * The stage is drawn on a 1280-unit-wide design; a stage 1920 pixels wide gives 1.5, so 300
     * stage units are 450 screen pixels.
     */
    private fun scale(puzzle: PuzzleActivity) = stage(puzzle).layoutParams.width / 1280f

    private fun bitmap(v: ImageView): Bitmap = (v.drawable as BitmapDrawable).bitmap

    /**
     * Drags the piece's view with the finger on its centre until its top-left corner is (dx, dy) screen pixels
     * from its target; the target is in scaled stage pixels, so the stage shift is added to reach the screen.
     */
    private fun dropOnTarget(puzzle: PuzzleActivity, piece: PuzzlePiece, dx: Float = 0f, dy: Float = 0f) {
        val v = piece.imageViewForPuzzlePiece!!
        val s = stage(puzzle)
        val dm = puzzle.resources.displayMetrics
        val loc = IntArray(2).also { s.getLocationOnScreen(it) }
        // The stage is centred, so half the width the display has beyond it is added; a 1920-pixel
        // display and a 1600-pixel stage add 160. Half the view's width is added because the
        // finger holds the piece at its centre.
        val x = loc[0] + piece.to!!.position.x + (dm.widthPixels - s.layoutParams.width) / 2 + dx + v.width / 2
        val y = loc[1] + piece.to!!.position.y + (dm.heightPixels - s.layoutParams.height) / 2 + dy + v.height / 2
        val at = IntArray(2).also { v.getLocationOnScreen(it) }
        // The finger goes down at the view's current centre, read from the screen.
        touch(v, MotionEvent.ACTION_DOWN, at[0] + v.width / 2f, at[1] + v.height / 2f)
        touch(v, MotionEvent.ACTION_MOVE, x, y)
        // A short wait between the move and the release.
        idle(0.05)
        touch(v, MotionEvent.ACTION_UP, x, y)
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // Down time, event time and meta state are all 0; only the action and position matter
        // here.
        val e = MotionEvent.obtain(0, 0, action, x, y, 0)
        v.dispatchTouchEvent(e)
        e.recycle()
    }

    /** Waits for the success panel, checks the stored state and the title, taps continue and expects the calendar. */
    private fun finish(puzzle: PuzzleActivity, id: Door.Id, seconds: Double) {
        idle(seconds)
        assertEquals(Door.State.COMPLETED, table.allDoors[id]!!.state)
        val success = puzzle.findViewById<View>(R.id.elfSuccessContainer)
        assertTrue(success.isShown)
        // Doors 13, 14 and 15 show the success_hmmm title, every other door success_great_job.
        val title = if (id in listOf(Door.Id.DOOR13, Door.Id.DOOR14, Door.Id.DOOR15)) R.string.success_hmmm else R.string.success_great_job
        assertEquals(puzzle.getString(title), success.findViewById<TextView>(R.id.successTitleTextView).text.toString())
        tapInWindow(puzzle, R.id.continueButton)
        idle(1.0)
        // Continue finishes the puzzle and starts the calendar screen.
        assertTrue(puzzle.isFinishing)
        assertEquals(DoorsActivity::class.java.name, shadowOf(puzzle).nextStartedActivity.component!!.className)
    }
}

/*
 * Runs a scratch-off puzzle screen for one door by building layered image views from a parsed
 * scene, sending touches to a ScratchView that erases a cover, and marking the door completed once
 * enough is uncovered. Setup runs in init. Each onResume regenerates the views and fades the stage
 * in. ACTION_DOWN and ACTION_MOVE erase, and ACTION_UP or ACTION_CANCEL checks completion. Success
 * persists the door state, plays effects and schedules the narrator's success dialog, and
 * startFadingOut frees bitmaps before launching DoorsActivity. The successfullyUncovered flag
 * gates touch handling and foreground generation, and delayed callbacks on handler are dropped by
 * releaseSounds.
 */
package net.selvalix.elf.scratchingactivity

import android.media.MediaPlayer
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.dancingsquirrel.elf.R
import selvalix.common.seconds
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity
import net.selvalix.elf.puzzleactivity.DropMover
import kotlin.random.Random

/**
 * Owns the scene's views, sounds and delayed callbacks, and registers itself as the touch listener
 * on the root view.
 */
class ScratchingActivityBoss(private val activity: DayActivity) : View.OnTouchListener {

    private val doorId: Door.Id = activity.doorId
    private val sceneRootDir = doorId.sceneRootDir

    private val doorsTable: DoorsTable = DoorsTable(activity.applicationContext)
    /**
     * Null when the table has no entry for doorId, but later code dereferences it with !!, so the
     * door must exist.
     */
    private val door: Door? = doorsTable.getChristmasDoors()[doorId]

    /**
     * Keyed by view name, so the lookups of "feder", "propeller" and "ol" depend on those names
     * being in the scene.
     */
    private val animations: MutableMap<String?, ViewAndAnimation?> = LinkedHashMap()
    /**
     * Holds only the overlays whose label maps to a SnowFlake, and only these are started by
     * letItSnow.
     */
    private val snowFlakeAnims: MutableMap<SnowFlake?, ViewAndAnimation> = LinkedHashMap()
    /**
     * Reset on each fade-in, so snow can start again after a resume.
     */
    private var didSnowAlreadyStart = false
    private val handler = Handler()
    private val screenHelper: ScreenHelper

    private val rootView: FrameLayout
    private var scratchableView: ScratchView? = null

    private val topButtonBoss: StageButtonsBoss
    private val narratorBoss: NarratorBoss

    private var successfullyUncovered = false
    /**
     * One player shared by all effects, and playSound releases the previous one before creating
     * the next.
     */
    private var soundEffectNonInitial: MediaPlayer? = null
    private var didAlreadyStartWritingAnimation = false

    /**
     * @param rootView The view where views will be added as childs.
     */
    private fun generateViews(rootView: FrameLayout) {
        // The order of the addImageView calls sets the stacking: backgrounds, snowflakes,
        // behind-scratch images, then the scratch view and foreground overlays on top.
        val scaleFactor = screenHelper.scaleFactor

        // parse
        val scratchablesParser = ScratchablesParser(
            activity.applicationContext,
            scaleFactor,
            activity.doorId.getSvgFileName(),
        )

        // add background image views
        for (backgroundImage in scratchablesParser.backgroundImages) {
            screenHelper.addImageView(backgroundImage)
        }

        // add snowflake image views
        for (image in scratchablesParser.snowflakes.values) {
            screenHelper.addImageView(image)
        }

        // add 'behind-scratches'
        for (image in scratchablesParser.behindScratchImages) {
            screenHelper.addImageView(image)
        }

        // add foreground elements (unless already fully uncovered)
        if (!successfullyUncovered) {
            generateScratchableView(rootView, scratchablesParser)

            // add images for animated overlays
            for (image in scratchablesParser.foregroundImages) {
                screenHelper.addImageView(image)
            }

            // prepare overlay animations
            for ((name, vaa) in screenHelper.animatedViews) {
                // Labels that yield no SnowFlake are stored only in animations.
                val snowFlake = vaa!!.image.inkscapeLabel.toSnowFlakeOrNull()
                d { "adding: name=$name, vaa=$vaa" }
                d { "adding: snowFlake=$snowFlake" }
                if (snowFlake != null) {
                    snowFlakeAnims[snowFlake] = vaa
                }
                animations[name] = vaa
            }
        }

        // Door 1 starts its feder animation at once, and showWritingAnimation ignores repeat
        // calls.
        if (door!!.id === Door.Id.DOOR1) {
            showWritingAnimation()
        }

        System.gc()
    }

    /**
     * Adds a custom scratchable view to perform background erasing on a second ImageView.
     */
    private fun generateScratchableView(
        rootView: FrameLayout,
        scratchablesParser: ScratchablesParser
    ) {
        val scratchables: List<Scratchable> = scratchablesParser.scratchables
        // One ScratchView per Scratchable, so with several, scratchableView ends as the last one
        // and only it receives touches and completion checks.
        for (scratchImage in scratchables) {
            scratchableView = ScratchView(
                activity.applicationContext,
                scratchImage,
                sceneRootDir,
                screenHelper.bitmapLoader!!,
                screenHelper.scaleFactor,
                screenHelper.stageShift
            )

            scratchableView!!.addToRoot(rootView)

            // finally, set the touch listener to the root view:
            rootView.setOnTouchListener(this)
        }
    }

    // checks the kind of touch action and performs the matching scratch operation
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // scratch-puzzle already solved? Then no more touch-detection:
        if (successfullyUncovered) return false

        // ACTION_DOWN does not return, so it falls through to the snow check below, while MOVE, UP
        // and CANCEL return directly.
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN ->                 // first finger touches screen
                scratchableView!!.onTouchDown(event.getX(), event.getY())

            MotionEvent.ACTION_MOVE -> {               // finger drags on screen
                scratchableView!!.drawEventOnParentView(event.getX(), event.getY())
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                checkForCompletion()
                return true
            }
            else -> return false
        }
        // Only a finger-down on door 23 starts the snow, and letItSnow ignores later calls.
        if (Door.Id.DOOR23 == door?.id) letItSnow()
        return true
    }

    /**
     * Starts the feder animation, if not already started.
     */
    private fun showWritingAnimation() {
        if (!didAlreadyStartWritingAnimation) {
            didAlreadyStartWritingAnimation = true
            val feder = animations["feder"]
            // Throws when no view named feder was registered in animations.
            if (feder == null) throw IllegalStateException("Feder animation not found.")
            else {
                feder.playInLoop(40)
                playSound(R.raw.day01_introwind)
            }
        }
    }

    /**
     * Checks if user already uncovered sufficient part of the screen with their finger.
     */
    private fun checkForCompletion() {
        if (successfullyUncovered) return

        val percentage = scratchableView!!.getScratchedPercentage()
        // The threshold is a fraction, so 0.46 wins while exactly 0.45 does not.
        if (percentage > PERCENTAGE_TO_SCRATCH_FREE_TO_WIN) {
            onSuccess(percentage)
        }
    }

    fun startFadingOut() {
        // The cleanup runs in the fade-out callback, so views are released only after the stage
        // has faded.
        screenHelper.fadeOutStage {
            animations.clear()

            if (scratchableView != null) {
                scratchableView!!.freeBitmaps()
            }

            if (activity.puzzleWasFinished) {
                DoorsActivity.launch(activity)
            } else {
                DoorsActivity.launch(activity)
            }
        }
    }

    fun onResume() {
        System.gc()
        screenHelper.onResume()
        narratorBoss.show(false)
        // Views are rebuilt before fading in, so the fade shows the finished scene.
        generateViews(rootView)

        screenHelper.fadeInStage {
            narratorBoss.allowInput()

            // The propeller starts only after the fade-in completes.
            if (door!!.id === Door.Id.DOOR21) {
                playPropellerAnim()
            }
            didSnowAlreadyStart = false
            // A pause drops a pending success dialog, so a solved screen shows it again here.
            if (successfullyUncovered) showSuccessDialog()
        }
    }

    /**
     * Starts snow animation, if not already started.
     */
    private fun letItSnow() {
        if (didSnowAlreadyStart) return

        didSnowAlreadyStart = true
        d { "=========[ LET IT SNOW ]================" }
        for ((key, anim) in snowFlakeAnims) {
            d { "snowFlake: $key" }
            d { "anim: image=${anim.image.filenameWithoutExtension}" }
            if (anim.imageView != null) {
                anim.imageView.visibility = View.VISIBLE
            }
            // A random offset of 0 to 0.7 seconds per flake staggers the falls, so flakes do not
            // drop in step.
            val duration = Random.nextDouble(0.0, 0.7).seconds
            DropMover(anim, handler, 200).startDropping(duration)
            anim.playInLoop(50)
        }
    }

    /**
     * Starts the propeller animation.
     */
    private fun playPropellerAnim() {
        // Requires a view named propeller, otherwise the !! throws.
        val propeller = animations["propeller"]!!
        // Bringing the view to the front draws the propeller above views added after it.
        propeller.imageView?.bringToFront()
        playSound(R.raw.takeoff)
        propeller.playInLoop(40)
    }

    fun playSound(soundFile: Int) {
        // Releasing before replacing frees the old player, and any sound still playing is cut off.
        if (soundEffectNonInitial != null) soundEffectNonInitial!!.release()
        // MediaPlayer.create returns null when creation fails, hence the safe call.
        soundEffectNonInitial = MediaPlayer.create(activity, soundFile)
        soundEffectNonInitial?.start()
    }

    /**
     * Switches to another state-image when successfully solved.
     */
    private fun onSuccess(percentage: Float) {
        // Set first, so further touches and completion checks return early.
        successfullyUncovered = true

        // Hiding the scratch layer reveals the behind-scratch images.
        scratchableView!!.visibility = View.GONE

        playSuccessAnimation()

        // persist state change
        door!!.state = Door.State.COMPLETED
        activity.puzzleWasFinished = true
        doorsTable.update(door)

        val doorId = activity.doorId
        if (doorId === Door.Id.DOOR1) {
            playSound(R.raw.day01_writing)
        }
        if (doorId === Door.Id.DOOR23) {
            // The dialog appears after 5 s on door 23 and after 6 s on other doors.
            scheduleSuccessDialog(5000L)
        } else {
            scheduleSuccessDialog(6000L)
        }

        val map: MutableMap<String?, String?> = HashMap()
        map["doorId"] = door.id.name
        // For example, 0.4637 becomes 46.
        val scratchedPercentage = (percentage * 100f).toInt()
        map["scratchedPercentage"] = scratchedPercentage.toString()
    }

    private fun playSuccessAnimation() {
        // Doors 21 and 23 skip the "ol" animation entirely.
        if (this.doorId === Door.Id.DOOR21 || this.doorId === Door.Id.DOOR23) {
            return  // no success animation on 21 and 23
        }

        // "ol"
        val olAnim: ViewAndAnimation = animations["ol"]!!
        // playAndRecycle recycles the frame bitmaps after the animation's total duration plus 100
        // ms.
        olAnim.playAndRecycle {}
        // Hides the ol view 400 ms after it starts.
        handler.postDelayed(
            { if (olAnim.imageView != null) olAnim.imageView.setVisibility(View.INVISIBLE) }, 400
        )
    }

    fun scheduleSuccessDialog(delay: Long) {
        handler.postDelayed({ this.showSuccessDialog() }, delay)
    }

    protected fun showSuccessDialog() {
        // Also called from onResume, so a solved screen shows the dialog again.
        narratorBoss.showSuccessView(this.doorId)
    }

    fun releaseSounds() {
        // Clears every pending callback on this handler, including a scheduled success dialog and
        // the ol hide.
        handler.removeCallbacksAndMessages(null)
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial!!.release()
        }
    }

    companion object {
        // The percentage of scratchable area that needs to be removed to win the puzzle.
        private const val PERCENTAGE_TO_SCRATCH_FREE_TO_WIN = 0.45f
    }

    init {
        // init runs after the property initializers above, so doorId and sceneRootDir are already
        // set.
        screenHelper = ScreenHelper(activity, sceneRootDir)
        rootView = screenHelper.rootView
        this.topButtonBoss = StageButtonsBoss(activity)
        narratorBoss = NarratorBoss(
            activity,
            screenHelper.rootView,
            NarratorBoss.StoryPage.fromDoorId(doorId),
            {
                // When the narrator finishes, it asks the activity to fade out.
                activity.startFadingOut()
            })
        // Back-button presses are routed to the narrator.
        activity.setBackButtonListener(narratorBoss)
        topButtonBoss.addButtons(narratorBoss, true)
    }
}

val tag = ScratchingActivityBoss::class

internal inline fun d(text: () -> String) = Log.d(scratchablesParser.java.simpleName, text())
internal inline fun i(text: () -> String) = Log.i(scratchablesParser.java.simpleName, text())
internal inline fun w(text: () -> String) = Log.w(scratchablesParser.java.simpleName, text())

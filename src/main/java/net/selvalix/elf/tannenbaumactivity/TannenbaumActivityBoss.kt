/*
 * Runs a match-lighting puzzle scene. onResume builds image views from the scene SVG, gives the
 * flame views to a FlammenChecker, and sets this object as the root view's touch listener. Touches
 * drag the match and a looping match-flame view that follows the finger at a fixed scaled offset.
 * The checker calls back for each lit flame and once all are lit; the final callback plays a
 * sound, swaps the "before" images for "after" ones, starts the boy and opa animations, updates
 * the door in DoorsTable and schedules the success dialog. startFadingOut recycles the animations,
 * drops the pending dialog and launches the next activity once the stage has faded out.
 */
package net.selvalix.elf.tannenbaumactivity

import android.graphics.Point
import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import kotlin.math.roundToInt
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity
import net.selvalix.elf.scratchingactivity.ViewAndAnimation

class TannenbaumActivityBoss(private val activity: DayActivity) : View.OnTouchListener, FlammenChecker.OnAllFlammenLightedListener {
    private var flammenChecker: FlammenChecker? = null
    private var streichholzView: StreichholzView? = null
    private var sflammeView: ImageView? = null

    private val backgroundImages: MutableMap<String, ImageView> = HashMap()

    private val handler: Handler = Handler()

    private var sflameOffsetPx: Point? = null
    private var animations: Map<String, ViewAndAnimation>? = null

    /**
     * Stops onSuccess from running twice and makes onTouch return false once the puzzle is solved,
     * so touches pass on. generateViews resets it to false.
     */
    private var isScreenCompleted = false
    /**
     * The single effect player: playSound stops and releases the previous player before creating a
     * new one, so effects never overlap.
     */
    private var soundEffectNonInitial: MediaPlayer? = null

    private val doorId: Door.Id = activity.doorId

    private val sceneRootDir = doorId.sceneRootDir

    private val doorsTable: DoorsTable = DoorsTable(activity.applicationContext)
    /**
     * Null when the Christmas doors map has no entry for doorId. onResume and onSuccess
     * dereference it with !!.
     */
    private val door: Door? = doorsTable.getChristmasDoors()[doorId]

    private val screenHelper = ScreenHelper(activity, sceneRootDir)
    private val rootView = screenHelper.rootView
    private val topButtonBoss: StageButtonsBoss = StageButtonsBoss(activity)

    private val narratorBoss: NarratorBoss = NarratorBoss(activity, rootView, NarratorBoss.StoryPage.fromDoorId(doorId)) { activity.startFadingOut() }


    /**
     * The narrator handles the back button and receives the top stage buttons from the moment the
     * boss is built.
     */
    init {
        activity.setBackButtonListener(narratorBoss)
        topButtonBoss.addButtons(narratorBoss, true)
    }

    /**
     * onResume calls this on every resume. It rebuilds all views and state that onTouch and
     * updateFlammenPosition dereference with !!, so it must run before any touch arrives.
     */
    private fun generateViews(rootView: FrameLayout) {
        val scaleFactor = screenHelper.scaleFactor
        val svgFileName = activity.doorId.getSvgFileName()
        val parser = TannenbaumParser(activity.applicationContext, scaleFactor, svgFileName)

        // create background views; hide "after" images and animations at the beginning
        backgroundImages.clear()
        // The map is keyed by file name without extension, so a later image with the same name
        // replaces the earlier one. onSuccess later looks up specific names in it.
        for (image in parser.backgroundImages) {
            val filenameWithoutExtension = image.filenameWithoutExtension
            val imageView = screenHelper.addImageView(image)
            if (filenameWithoutExtension.contains("_after") || image.isAnimation()) {
                imageView.visibility = View.INVISIBLE
            }
            backgroundImages[filenameWithoutExtension] = imageView
        }
        // create animated puzzle views
        animations = screenHelper.animatedViews

        // create flame views; they are hidden from start
        flammenChecker = FlammenChecker(scaleFactor, this)
        // animations must already be assigned at this point. Each flame starts hidden and is
        // paired with the animation under its frame name; a missing frame throws here.
        for (svgFlamme in parser.flammen) {
            val flammeImageView = screenHelper.addImageView(svgFlamme)
            flammeImageView.visibility = View.INVISIBLE
            val animation = animations!![svgFlamme.getFrameName()]
            flammenChecker!!.add(Flamme(flammeImageView, svgFlamme, animation!!))
        }

        val bitmapLoader =
            screenHelper.bitmapLoader ?: throw IllegalStateException("bitmaploader is null.")
        val streichholzView: ImageView =
            generateStreichholzView(rootView, bitmapLoader, parser)
        // The view passed here is the looping match-flame view returned by
        // generateStreichholzView, not the match itself.
        flammenChecker!!.addStreichHolzFlamme(streichholzView)

        rootView.setOnTouchListener(this)
        rootView.requestLayout()
        System.gc()

        // Scales the fixed offset into screen pixels. For example, scaleFactor 0.5 gives (-117 ×
        // 0.5, -300 × 0.5) = (-58.5, -150), which roundToInt turns into (-58, -150).
        sflameOffsetPx = sflameOffset.let {
            Point(
                (it.x * scaleFactor).roundToInt(),
                (it.y * scaleFactor).roundToInt()
            )
        }
        this.isScreenCompleted = false
    }

    /**
     * Also relies on animations being set. It stores both the match view and the flame view in
     * fields, and starts the match flame's animation looping right away.
     */
    fun generateStreichholzView(
        rootView: FrameLayout,
        bitmapLoader: BitmapLoader,
        parser: TannenbaumParser
    ): ImageView {
        val svgstreichholz = parser.streichholz
        val scaleFactor = screenHelper.scaleFactor
        val stageShift = screenHelper.stageShift
        val imageViewStreichholz: StreichholzView =
            StreichholzView(
                activity.applicationContext,
                svgstreichholz,
                sceneRootDir,
                bitmapLoader,
                scaleFactor,
                stageShift
            )
        streichholzView = imageViewStreichholz
        streichholzView!!.addToRoot(rootView)
        val svgSFlamme = parser.sFlamme
        val sflammeView = screenHelper.addImageView(svgSFlamme)
        this.sflammeView = sflammeView
        val animationSflamme = animations!![svgSFlamme.getFrameName()]
        animationSflamme!!.playInLoop(50)
        return sflammeView
    }

    /**
     * Animations are recycled before the fade starts. The fields are cleared only in the fade-out
     * callback, which then frees the match bitmaps and launches the next activity.
     */
    fun startFadingOut() {
        for (animation in animations!!.values) {
            animation.recycle()
        }
        // A success dialog still pending is dropped, as the screen is being left.
        handler.removeCallbacksAndMessages(null)

        screenHelper.fadeOutStage {
            animations = null
            streichholzView?.freeBitmaps()
            activity.launchNextActivity()
        }
    }

    /**
     * Input is allowed only once the fade-in has finished, so touches cannot reach views that are
     * still fading in.
     */
    fun onResume() {
        System.gc()
        screenHelper.onResume()
        narratorBoss.show(false)
        generateViews(rootView)
        screenHelper.fadeInStage { narratorBoss.allowInput() }
        // Log playing this activity
        MetricsActivity.logEventWithOneParam("TannenbaumActivityResumed", "doorId", door!!.id.name)
    }

    /**
     * The delay is in milliseconds. startFadingOut removes every pending callback from this
     * handler, which cancels the dialog.
     */
    fun scheduleSuccessDialog(delay: Long) {
        handler.postDelayed({ this.showSuccessDialog() }, delay)
    }

    private fun showSuccessDialog() {
        narratorBoss.showSuccessView(doorId)
    }

    /**
     * Every touch calls maybeStart first. DOWN and MOVE move both the match and the flame. UP and
     * CANCEL redraw only the match, so the flame stays where it last was. Any other action returns
     * false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (isScreenCompleted) {
            return false // send event to other bosses
        }

        flammenChecker!!.maybeStart()
        if (event.action == MotionEvent.ACTION_DOWN) {
            val downX = event.x
            val downY = event.y
            streichholzView!!.onTouchDown(downX, downY)
            updateFlammenPosition(downX, downY)
            return true
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val moveX = event.x
            val moveY = event.y
            streichholzView!!.drawEventOnParentView(moveX, moveY)
            updateFlammenPosition(moveX, moveY)
            return true
        } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
            val upX = event.x
            val upY = event.y
            streichholzView!!.drawEventOnParentView(upX, upY)
            return true
        }
        return false
    }

    /**
     * Moves the match flame view along with the touch position.
     *
     * @param centreScaledX x of the touch position in screen resolution
     * @param centreScaledY y of the touch position in screen resolution
     */
    private fun updateFlammenPosition(centreScaledX: Float, centreScaledY: Float) {
        val sflammeWithScreenSize = sflammeView!!
        val sflameLayoutParams =
            sflammeWithScreenSize.layoutParams as FrameLayout.LayoutParams
        val offsetSflame = sflameOffsetPx!!
        // The flame's top-left corner is the touch point plus the offset. For example, a touch at
        // (400, 700) with offset (-117, -300) gives left 283 and top 400. The right and bottom
        // margins are set to left plus the view width and top plus the view height.
        val offsetPositionLeftSize = (centreScaledX + offsetSflame.x).toInt()
        val offsetPositionTopSize = (centreScaledY + offsetSflame.y).toInt()
        val offsetPositionRightSize = offsetPositionLeftSize + sflammeWithScreenSize.width
        val offsetPositionBottomSize = offsetPositionTopSize + sflammeWithScreenSize.height

        sflameLayoutParams.setMargins(
            offsetPositionLeftSize, offsetPositionTopSize,
            offsetPositionRightSize, offsetPositionBottomSize
        )
        sflammeWithScreenSize.layoutParams = sflameLayoutParams
        sflammeWithScreenSize.requestLayout()
    }

    private fun onSuccess() {
        if (!isScreenCompleted) {
            isScreenCompleted = true
            doorsTable.update(door!!)

            // 30 × 1000 ms, so the success dialog appears 30 seconds after the last flame is lit.
            scheduleSuccessDialog(30 * 1000.toLong())

            // hide "before" versions of background images, show "after" scene
            backgroundImages["elfboy_before"]?.visibility = View.INVISIBLE
            backgroundImages["opa_before"]?.visibility = View.INVISIBLE
            backgroundImages["elfboy_arme"]?.visibility = View.INVISIBLE
            backgroundImages["opa_arme"]?.visibility = View.INVISIBLE
            backgroundImages["opa_after"]?.visibility = View.VISIBLE
            backgroundImages["elfboy_after"]?.visibility = View.VISIBLE

            // Both the "boy" and "opa" animations must exist in the scene; a missing one throws at
            // the !! dereference.
            var animation: ViewAndAnimation?
            animation = animations!!["boy"]
            animation!!.imageView?.visibility = View.VISIBLE
            animation.playInLoop(240)

            animation = animations!!["opa"]
            animation!!.imageView?.visibility = View.VISIBLE
            animation.playInLoop(240)

            // Log successful completion of tannebaum activity
            val logInfo: MutableMap<String, String> = HashMap()
            logInfo["doorId"] = door!!.id.name
            MetricsActivity.logEventWithParams("tannenbaumDone", logInfo)

            // Tells the hosting DayActivity that the puzzle has been solved.
            activity.puzzleWasFinished = true
        }
    }

    /**
     * Errors while stopping the old player are only printed, so a new player is still created.
     */
    fun playSound(soundFile: Int) {
        if (soundEffectNonInitial != null) {
            try {
                soundEffectNonInitial!!.stop()
                soundEffectNonInitial!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        soundEffectNonInitial = MediaPlayer.create(activity, soundFile)
        soundEffectNonInitial?.start()
    }

    fun releaseMediaPlayers() {
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial!!.release()
        }
        if (flammenChecker != null) {
            flammenChecker!!.releaseResources()
        }
    }

    /**
     * onSuccess runs before the match and its flame are hidden; afterwards onTouch ignores further
     * touches.
     */
    override fun onAllFlammenWereLit() {
        onSuccess()
        streichholzView!!.visibility = View.INVISIBLE
        sflammeView!!.visibility = View.INVISIBLE
        playSound(R.raw.wewish)
    }

    override fun onOneFlammeLit() {
        playSound(R.raw.kerzean)
    }

    companion object {
        /**
         * Given in unscaled scene units; generateViews multiplies it by scaleFactor.
         */
        private val sflameOffset = PointF(-117f, -300f)
    }
}

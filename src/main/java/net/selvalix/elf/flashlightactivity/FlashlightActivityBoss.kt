/*
 * Runs a flashlight puzzle scene. On each resume it builds the stage from the door's SVG through
 * FlashlightParser, adds the background, light-beam and foreground views, and takes every touch on
 * the stage layout. The first touch hides the flashlight picture, reveals the background and moves
 * the beam. Later moves steer the beam, and moves sampled near a fixed lamp point are counted
 * until the bright-light view appears. Clicking that view toggles the lit background, and the
 * first switch-on marks the door done, stores it and posts the success view four seconds later.
 * Two MediaPlayer slots let the snore and the switch sound play independently.
 */
package net.selvalix.elf.flashlightactivity

import android.graphics.Point
import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import kotlin.math.roundToInt

import com.dancingsquirrel.elf.R
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity

class FlashlightActivityBoss(private val activity: DayActivity) : View.OnTouchListener, View.OnClickListener {

    /**
     * Set only by onSuccess. Once it is set, onTouch returns false without moving the beam and
     * generateViews adds no foreground views.
     */
    private var isScreenCompleted: Boolean = false
    private val doorId: Door.Id = activity.doorId
    private val sceneRootDir: String = doorId.sceneRootDir
    private val doorsTable = DoorsTable(activity.applicationContext)
    /**
     * Looked up by id among the Christmas doors; later code dereferences it with !!, so the id
     * must be present in that map.
     */
    private val door: Door? = doorsTable.getChristmasDoors()[doorId]
    private var soundEffectInitial: MediaPlayer? = null
    private var soundEffectNonInitial: MediaPlayer? = null
    private val screenHelper: ScreenHelper = ScreenHelper(activity, sceneRootDir)
    private val rootView: FrameLayout = screenHelper.rootView
    private val topButtonBoss: StageButtonsBoss = StageButtonsBoss(activity)
    private val narratorBoss: NarratorBoss = NarratorBoss(activity, screenHelper.rootView, NarratorBoss.StoryPage.fromDoorId(doorId), {activity.startFadingOut()})
    /**
     * Assigned in init; Handler() binds to the looper of the constructing thread, and the delayed
     * success view runs there.
     */
    private val handler: Handler
    private var flashlightClickMeImageView: ImageView? = null
    private var brightLightImageView: ImageView? = null
    private var bgWithLightImageView: View? = null
    private var backgroundImage: ImageView? = null
    private var lightbeamView: FlashlightView? = null

    /**
     * Counts sampled moves that landed within lampThreshold of hoverPointPx; the tenth such sample
     * shows the bright-light view.
     */
    private var eventsCloseToLampCounter = 0
    /**
     * Time of the last sample checked against the lamp; it keeps checked samples more than 60 ms
     * apart.
     */
    private var lastCountedEvent: Long = 0
    private var hoverPointPx: Point? = null
    private var lampThreshold: Int = 0
    private var isLightOn = false

    init {
        activity.setBackButtonListener(narratorBoss)
        topButtonBoss.addButtons(narratorBoss, true)
        handler = Handler()
    }

    /**
     * Builds the stage for one resume in this order: background views, then the beam view, then
     * foreground views. It then routes the layout's touches here, centres the beam, scales the
     * lamp point and starts the snore.
     */
    private fun generateViews(rootPaintsLayout: FrameLayout) {
        val scaleFactor = screenHelper.scaleFactor
        val parser = FlashlightParser(activity.applicationContext!!, scaleFactor, activity.doorId.getSvgFileName())

        run {
            // Every background view starts hidden. The field keeps only the last one added, and
            // that is the one hideFlashLightAndStartRest shows.
            val backgroundImages = parser.backgroundImages
            for (backgroundImage in backgroundImages) {
                this.backgroundImage = screenHelper.addImageView(backgroundImage)
                this.backgroundImage!!.visibility = View.INVISIBLE
            }
        }
        generateFlashLightView(rootPaintsLayout, parser)
        if (!isScreenCompleted) {
            val foregroundImages = parser.foregroundImages
            for (foregroundImage in foregroundImages) {
                // Foreground images are picked out by file name, and an image with any other name
                // is not added.
                if ("flashlight" == foregroundImage.filenameWithoutExtension) {
                    flashlightClickMeImageView = screenHelper.addImageView(foregroundImage)
                } else if ("12_light" == foregroundImage.filenameWithoutExtension) {
                    bgWithLightImageView = screenHelper.addImageView(foregroundImage)
                    // Both the lit-background view and the bright-light view send their clicks to
                    // onClick, so either one toggles the light.
                    bgWithLightImageView!!.setOnClickListener(this)
                    bgWithLightImageView!!.visibility = View.INVISIBLE
                } else if ("bight" == foregroundImage.filenameWithoutExtension) {
                    brightLightImageView = screenHelper.addImageView(foregroundImage)
                    brightLightImageView!!.setOnClickListener(this)
                    brightLightImageView!!.visibility = View.INVISIBLE
                }
            }
        }
        rootPaintsLayout.setOnTouchListener(this)
        rootPaintsLayout.requestLayout()
        // Places the beam at the centre of the layout's set size until the first touch moves it.
        lightbeamView!!.drawEventOnParentView(rootPaintsLayout.layoutParams.width / 2.0f, rootPaintsLayout.layoutParams.height / 2.0f)
        System.gc()

        // Scales the lamp position to screen pixels and adds the stage shift, as the stage's views
        // are placed. At scale 1.5 it becomes (264, 1059) plus the shift, and the threshold 180.
        hoverPointPx = Point((hoverPoint.x * scaleFactor).roundToInt() + screenHelper.stageShift.x, (hoverPoint.y * scaleFactor).roundToInt() + screenHelper.stageShift.y)
        lampThreshold = (LAMP_THRESHOLD * scaleFactor).roundToInt()
        // Resets the sampling clock, so the first lamp sample can only come more than 60 ms after
        // the stage is built.
        lastCountedEvent = System.currentTimeMillis()
        isLightOn = false

        playSoundAlternative(R.raw.snore)
    }

    /**
     * Creates one FlashlightView per flashlight image and adds it to the stage; lightbeamView ends
     * up holding the last one, and all touch handling drives that one.
     */
    fun generateFlashLightView(rootPaintsLayout: FrameLayout, parser: FlashlightParser) {
        val flashlightImages = parser.flashlightImages
        for (flashlightImage in flashlightImages) {
            lightbeamView = FlashlightView(activity.applicationContext, flashlightImage, sceneRootDir, screenHelper.bitmapLoader!!, screenHelper.scaleFactor)
            lightbeamView!!.addToRoot(rootPaintsLayout)
        }
    }

    /**
     * The beam's bitmaps are freed only in the fade-out callback, after the stage has faded.
     */
    fun startFadingOut() {
        screenHelper.fadeOutStage {
            lightbeamView?.freeBitmaps()
            DoorsActivity.launch(activity)
        }
    }

    /**
     * Rebuilds all views on every resume; narrator input is allowed only once the fade-in has
     * finished.
     */
    fun onResume() {
        System.gc()
        screenHelper.onResume()
        narratorBoss.show(false)

        generateViews(rootView);

        screenHelper.fadeInStage {
            narratorBoss.allowInput()
        }

        MetricsActivity.logEventWithOneParam("ScratchingActivityResumed", "doorId", door!!.id.name)
    }

    fun scheduleSuccessDialog(delay: Long) {
        handler.postDelayed({ this.showSuccessDialog() }, delay)
    }

    private fun showSuccessDialog() {
        narratorBoss.showSuccessView(doorId)
    }

    /**
     * A touch while the flashlight picture is visible first reveals the scene, whatever its
     * action. Returning true for ACTION_DOWN keeps the later MOVE, UP and CANCEL events of the
     * gesture coming to this listener.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (flashlightClickMeImageView!!.visibility == View.VISIBLE) {
            hideFlashLightAndStartRest()
        }
        if (isScreenCompleted) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            lightbeamView!!.onTouchDown(event.x, event.y)
            return true
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            lightbeamView!!.drawEventOnParentView(event.x, event.y)
            maybeAddToCloseToLampTouchEventsCount(event.x, event.y)
            return true
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            lightbeamView!!.drawEventOnParentView(event.x, event.y)
            maybeAddToCloseToLampTouchEventsCount(event.x, event.y)
            return true
        }
        return false
    }

    /**
     * Checks at most one event per 60 ms. An event 40 ms after the last sample is skipped and
     * leaves lastCountedEvent unchanged. One at 70 ms is checked and becomes the new reference,
     * whether or not it was near the lamp. With lampThreshold 180, a point 150 px right of and 100
     * px below hoverPointPx is about 180.3 px away and does not count.
     */
    private fun maybeAddToCloseToLampTouchEventsCount(x: Float, y: Float) {
        val currentMillis = System.currentTimeMillis()
        if (currentMillis - lastCountedEvent > 60) {
            val diffX = hoverPointPx!!.x - x
            val diffY = hoverPointPx!!.y - y
            val distanceToHoverPoint = PointF.length(diffX, diffY)
            if (distanceToHoverPoint < lampThreshold) {
                incCloseToLampCounterAndMaybeShowLightSwitch()
            }
            lastCountedEvent = currentMillis
        }
    }

    /**
     * The counter is never reset here, so the tenth near-lamp sample (10 > 9) and every later one
     * show the bright-light view and blacken the beam. Since samples are over 60 ms apart, this
     * takes more than half a second near the lamp.
     */
    private fun incCloseToLampCounterAndMaybeShowLightSwitch() {
        eventsCloseToLampCounter++
        if (eventsCloseToLampCounter > 9) {
            brightLightImageView!!.visibility = View.VISIBLE
            lightbeamView!!.makeBlack()
        }
    }

    private fun hideFlashLightAndStartRest() {
        // left, top, width and height are in the parent's coordinates, so the beam moves to the
        // centre of the flashlight picture before GONE removes that picture from layout.
        val flashlightImageView = this.flashlightClickMeImageView
        lightbeamView!!.drawEventOnParentView(
                flashlightImageView!!.left + flashlightImageView.width / 2.0f,
                flashlightImageView.top + flashlightImageView.height / 2.0f)
        backgroundImage!!.visibility = View.VISIBLE
        flashlightImageView.visibility = View.GONE
    }

    override fun onClick(v: View) {
        playSound(R.raw.lightswitch)
        switchOnLight()
    }

    /**
     * Toggles between the lit background and the bright-light view, which stays clickable so the
     * light can be turned off and on again. Turning the light on calls onSuccess, which acts only
     * the first time.
     */
    private fun switchOnLight() {
        if (!isLightOn) {
            bgWithLightImageView!!.visibility = View.VISIBLE
            brightLightImageView!!.visibility = View.INVISIBLE
            isLightOn = true
            val eventLogTags = HashMap<String, String>()
            eventLogTags.put("doorId", door!!.id.name)
            MetricsActivity.logEventWithParams("lightSwitchedOn", eventLogTags)

            onSuccess()
        } else {
            bgWithLightImageView!!.visibility = View.INVISIBLE
            brightLightImageView!!.visibility = View.VISIBLE
            isLightOn = false
            val eventLogTags = HashMap<String, String>()
            eventLogTags.put("doorId", door!!.id.name)
            MetricsActivity.logEventWithParams("lightSwitchedOffAgain", eventLogTags)
        }
        onSuccess()
    }

    private fun onSuccess() {
        // Guarded by isScreenCompleted, so the door is stored, the success view is scheduled 4000
        // ms later and the event is logged at most once per instance.
        if (!isScreenCompleted) {
            isScreenCompleted = true
            doorsTable.update(door!!)
            scheduleSuccessDialog(4000)
            val eventLogTags = HashMap<String, String>()
            eventLogTags.put("doorId", door.id.name)
            MetricsActivity.logEventWithParams("onLightSwitchFound", eventLogTags)
        }
    }

    /**
     * Plays in the slot used for the snore. A new sound there first stops and releases the
     * previous player, so each slot holds at most one player. MediaPlayer.create returns null when
     * the resource cannot be prepared; that is logged and the slot stays empty.
     */
    fun playSoundAlternative(soundFile: Int) {
        if (soundEffectInitial != null) {
            try {
                soundEffectInitial!!.stop()
                soundEffectInitial!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        soundEffectInitial = MediaPlayer.create(activity, soundFile)
        if (soundEffectInitial != null) {
            soundEffectInitial!!.start()
        } else {
            Log.e("elf advent(ure)", "could not create media player.")
        }
    }

    /**
     * Works like playSoundAlternative but has its own slot, so the switch sound does not cut off
     * the snore.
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
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial!!.start()
        } else {
            Log.e("elf advent(ure)", "could not create media player.")
        }
    }

    /**
     * Releases whichever of the two players exist.
     */
    fun releaseMediaPlayers() {
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial!!.release()
        }
        if (soundEffectInitial != null) {
            soundEffectInitial!!.release()
        }
    }

    companion object {
        /**
         * Radius around the lamp, in unscaled scene units, within which a sampled touch counts;
         * generateViews scales it with the stage.
         */
        private val LAMP_THRESHOLD = 120f
        // lamp position in unscaled scene coordinates
        private val hoverPoint = PointF(176f, 706f)
    }
}

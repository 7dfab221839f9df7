/*
 * Runs one puzzle screen for a door. onCreate builds the screen helper, the narrator, the stage
 * buttons and a PuzzlePlugin chosen by door. onResume parses the door's SVG, creates image views
 * for layers and pieces, plays an intro sound and fades the stage in. Piece views follow the
 * finger while dragged; on release, the drop point is compared with the piece's target plus the
 * stage shift, and a piece within a scaled threshold is placed. When every piece is placed, or the
 * phone, list or plugin helper reports success, onPuzzleFinished shows completion images, plays
 * animations and sounds, stores the door as completed and schedules the success view on the shared
 * handler.
 */
package net.selvalix.elf.puzzleactivity

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import java.util.Calendar
import kotlin.reflect.KClass
import net.selvalix.common.Rumble
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.menuactivity.MenuActivity
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.PuzzleSvgFileParser.PuzzleLayers
import net.selvalix.elf.puzzleactivity.plugins.Door16Plugin
import net.selvalix.elf.puzzleactivity.plugins.Door22Plugin
import net.selvalix.elf.puzzleactivity.plugins.Thanksgiving01Plugin
import net.selvalix.elf.puzzleactivity.plugins.Thanksgiving02Plugin
import net.selvalix.elf.redirectactivity.RedirectActivity
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

/**
 * Used by showPathSteps: path image n appears n * 500 ms after the last piece is placed.
 */
private const val DELAY_BETWEEN_PATH_STEPS = 500
/**
 * Given in stage pixels; onResume multiplies it by scaleFactor to get screen pixels.
 */
private const val PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS = 100
val tag: KClass<PuzzleActivity> = PuzzleActivity::class
private fun d(text: () -> String) { Log.d(tag.java.simpleName, text()) }
private fun w(text: () -> String) { Log.w(tag.java.simpleName, text()) }
private fun i(text: () -> String) { Log.i(tag.java.simpleName, text()) }

class PuzzleActivity : DayActivity(), View.OnTouchListener, PhoneBoss.OnPhoneSuccessListener, ListBoss.OnListSuccessListener, CaveSnowBoss.OnCaveFreigelegtListener, OnPuzzleFinishedByPluginListener {
    private lateinit var plugin: PuzzlePlugin
    private var screenHelper: ScreenHelper? = null
    private var topButtonBoss: StageButtonsBoss? = null
    private var narratorBoss: NarratorBoss? = null
    private var phoneBoss: PhoneBoss? = null
    private var caveSnowBoss: CaveSnowBoss? = null
    private var listBoss: ListBoss? = null
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Keyed by piece name from the SVG. generateViews fills it for every door except DOOR8, where
     * it stays empty.
     */
    private val pieces = mutableMapOf<String, PuzzlePiece>()
    /**
     * Completion images; onPuzzleFinished shows them, and on DOOR10 showPathSteps shows them one
     * after another.
     */
    private val imageViewsToShowWhenPuzzleIsCompleted = mutableListOf<ImageView>()
    private var imageViewsToHideWhenPuzzleIsCompleted = mutableListOf<ImageView>()
    private var backgroundImageViews = mutableListOf<ImageView>()
    private var foregroundImageViews = mutableListOf<ImageView>()
    /**
     * Set from the "clickthis" or "arrow" completion image; DOOR15 and the cave flow use it as a
     * clickable trigger.
     */
    private var triggerView: ImageView? = null
    private var triggerDown: ImageView? = null
    private var d15_exploded: ImageView? = null
    /**
     * The placement distance in screen pixels, set in onResume; for example, a scaleFactor of 1.5
     * gives 150.
     */
    private var puzzleIsAtRightToPlaceThreshhold: Float = 0f
    private var rumble: Rumble? = null
    private var soundHelper: SoundHelper? = null
    private var rootView: FrameLayout? = null
    private var redirectTo: Door.Id? = null
    /**
     * Every delayed step runs on this handler; onPause and onFadingOutComplete remove all pending
     * callbacks.
     */
    private var handler: Handler = Handler()
    private var foregroundDrawable: Drawable? = null
    /**
     * fadeOutDuration, fadeOutStarted and fadeOutImageRunnable hold the state of the black
     * fade-out that queueFadeOut drives.
     */
    private var fadeOutDuration: Long = 0
    private var fadeOutStarted: Long = 0
    private var fadeOutImageRunnable: Runnable? = null
    /**
     * Start time and tick runnable of the white flash that fades back after the DOOR15 explosion.
     */
    private var explosionFadeStarted: Long = 0
    private var explosionBlendRunnable: Runnable? = null
    private var showOnCompletionImages: MutableList<Image> = mutableListOf()
    /**
     * Counts pieces placed on DOOR20; showWaterForBucket uses it to pick the "bucketN" water
     * image.
     */
    private var bucketsUsed = 0
    private var door: Door? = null
    private var doorsTable: DoorsTable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(this::class.java.simpleName, "----------------[  onCreate  ]------------------------ ")
        // Without a door id the screen cannot pick its scene, so creation fails at once.
        val doorId = doorId ?: throw IllegalStateException("Door Id was null for Puzzle.")
        doorsTable = DoorsTable(applicationContext)
        door = doorsTable!!.allDoors[doorId]
        val screenParent: MetricsActivity = this
        screenHelper = ScreenHelper(screenParent, doorId.sceneRootDir)
        topButtonBoss = StageButtonsBoss(screenParent)

        val storyPage: NarratorBoss.StoryPage = NarratorBoss.StoryPage.fromDoorId(doorId)
        rootView = screenHelper!!.rootView
        // The narrator's back callback starts the fade-out. also stores the narrator in
        // narratorBoss before addButtons reads that field.
        setBackButtonListener(NarratorBoss(screenParent, rootView!!, storyPage) {
            startFadingOut()
        }.also {
            narratorBoss = it
        })
        topButtonBoss!!.addButtons(narratorBoss, true)
        rumble = Rumble(applicationContext)
        isBackButtonLocked = false
        soundHelper = SoundHelper(this)
        // The plugin must exist before onResume builds views, because each created view is
        // reported to it.
        setupPuzzlePlugin(handler, soundHelper!!)
    }

    private fun setupPuzzlePlugin(handler: Handler, soundHelper: SoundHelper) {
        // Forwards narrator requests from plugins and ignores them while narratorBoss is null.
        val launcher = object : NarratorLauncher{
            override fun showNarrator(storyPage: NarratorBoss.StoryPage) {
                if (narratorBoss != null) {
                    narratorBoss!!.showStoryPage(storyPage)
                }
            }

            override fun hideStoryPage() {
                if (narratorBoss != null) {
                    narratorBoss!!.hideStoryPage()
                }
            }
        }

        // Doors not listed, and a null id, get NullPlugin. THANKSGIVING_03 reuses
        // Thanksgiving01Plugin but registers no finisher listener.
        plugin = if (doorId == null) NullPlugin() else {
            when (doorId) {
                Door.Id.THANKSGIVING_01_DINE -> Thanksgiving01Plugin(handler, launcher, soundHelper).setPluginFinisherListener(this)
                Door.Id.THANKSGIVING_02_SLEEP -> setupThanksgiving02Plugin(handler, launcher)
                Door.Id.THANKSGIVING_03_PAINT_MENU -> Thanksgiving01Plugin(handler, launcher, soundHelper)
                Door.Id.DOOR16 -> Door16Plugin(handler, launcher, soundHelper).setPluginFinisherListener(this)
                Door.Id.DOOR22 -> Door22Plugin(handler, launcher, soundHelper).setPluginFinisherListener(this)

                else -> NullPlugin()
            }
        }
    }

    private fun setupThanksgiving02Plugin(handler: Handler, launcher: NarratorLauncher): PuzzlePlugin {
        // "staying" is true as long as the sleep door has not yet been completed.
        val thanksgiving02Staying = !doorsTable!!.allDoors.get(Door.Id.THANKSGIVING_02_SLEEP)!!.stateIs(Door.State.COMPLETED)
        val plugin = Thanksgiving02Plugin(handler, launcher, soundHelper, thanksgiving02Staying).setPluginFinisherListener(this)
        val thanksgiving01Completed = doorsTable!!.allDoors.get(Door.Id.THANKSGIVING_01_DINE)!!.stateIs(Door.State.COMPLETED)

        // The plugin is offered a way back to the dine episode only once that episode is
        // completed.
        if (thanksgiving01Completed) {
            plugin.setGoBackToFirstThanksgivingScreenRunnable {
                this.openFirstThanksgivingEpisode()
            }
        }
        return plugin
    }

    private fun openFirstThanksgivingEpisode() {
        redirectTo(Door.Id.THANKSGIVING_01_DINE)
    }

    /**
     * Runs on each onResume. Layer views are created first, then either the phone views (DOOR8) or
     * the draggable pieces. DOOR7 also gets a list helper. Finally the plugin receives the
     * animations and prepares its views.
     */
    private fun generateViews(screenHelper: ScreenHelper) {
        val doorId = doorId ?: throw IllegalStateException("Door Id was null.")
        val parser = PuzzleSvgFileParser(applicationContext, screenHelper.scaleFactor, doorId.getSvgFileName())
        createImageViewsUnrelatedToSinglePieces(parser)
        // DOOR8 uses PhoneBoss instead of draggable pieces, so no touch listeners are set on this
        // door.
        if (doorId == Door.Id.DOOR8) {
            phoneBoss = PhoneBoss(screenHelper, this, narratorBoss!!.getSantaPhoneText())
            var phoneTextImage: Image? = null
            // If several images are named "phonetext", the last one wins; if none is, null is
            // passed on.
            for (image in showOnCompletionImages) {
                if ("phonetext" == image.filenameWithoutExtension) {
                    phoneTextImage = image
                }
            }

            phoneBoss!!.createPhoneStuff(parser, phoneTextImage)
        } else {
            for ((key, puzzlePiece) in parser.pieces) {
                pieces[key] = puzzlePiece
            }
            plugin.addPuzzlePieces(pieces)
            createPuzzleStuff()
        }
        // ListBoss is built after the pieces exist, so it receives the filled map and the
        // background views.
        if (doorId == Door.Id.DOOR7) {
            this.listBoss = ListBoss(screenHelper, this, backgroundImageViews, pieces, this)
            this.listBoss!!.createButtons(parser)
        }
        this.animations = screenHelper.animatedViews
        // Animations are read from the screen helper only after every view has been added.
        plugin.setAnimations(animations!!)
        plugin.prepareViews()
        System.gc()
    }

    /**
     * Creates the piece views first, because that step collects the placement images that the
     * second step turns into views.
     */
    fun createPuzzleStuff() {
        val imagesToShowWhenPlaced = mutableListOf<Image>()
        val imagesToHideWhenPlaced = mutableListOf<Image>()

        createPuzzlePieces(imagesToShowWhenPlaced, imagesToHideWhenPlaced)
        createPreAndPostPlacementImageViews(imagesToShowWhenPlaced, imagesToHideWhenPlaced)
    }

    /**
     * Creates views in a fixed order: background, foreground, show-on-completion (hidden) and
     * hide-on-completion (visible). Each view is reported to the plugin.
     */
    fun createImageViewsUnrelatedToSinglePieces(layersParser: PuzzleSvgFileParser) {
        val backgrounds = layersParser.getLayerImages(PuzzleLayers.BACKGROUND)
        // Kept as a field so generateViews can look up the "phonetext" image afterwards.
        showOnCompletionImages.addAll(layersParser.getLayerImages(PuzzleLayers.SHOW_ON_COMPLETION))
        val imagesToHideWhenPuzzleIsFinished = layersParser.getLayerImages(PuzzleLayers.HIDE_ON_COMPLETION)
        val foregroundImages = layersParser.getLayerImages(PuzzleLayers.FOREGROUND)
        // The background list is replaced on each call, while the foreground list keeps growing.
        backgroundImageViews = mutableListOf()
        for (bg in backgrounds) {
            val background = screenHelper!!.addImageView(bg)
            backgroundImageViews.add(background)

            // The rocket background stays hidden until showRocketsInDoor reveals it.
            if ("d15_rocket_bg" == bg.filenameWithoutExtension) {
                background.visibility = View.INVISIBLE
            }

            plugin.onImageViewCreated(bg, background)
        }
        for (fg in foregroundImages) {
            val foreground = screenHelper!!.addImageView(fg)
            foregroundImageViews.add(foreground)
            plugin.onImageViewCreated(fg, foreground)
        }
        for (anyImageToShowAtCompletion in showOnCompletionImages) {
            val imageView = screenHelper!!.addImageView(anyImageToShowAtCompletion)
            imageView.visibility = View.INVISIBLE
            // These names are also stored in fields, but every image still goes into the
            // completion list, so onPuzzleFinished shows them as well.
            when (anyImageToShowAtCompletion.filenameWithoutExtension) {
                "clickthis" -> triggerView = imageView
                "arrow" -> {
                    triggerView = imageView
                    imageView.visibility = View.INVISIBLE
                }

                "d15_trigger_to" -> {
                    triggerDown = imageView
                    imageView.visibility = View.INVISIBLE
                }

                "d15_bg_03" -> {
                    d15_exploded = imageView
                    imageView.visibility = View.INVISIBLE
                }
            }

            imageViewsToShowWhenPuzzleIsCompleted.add(imageView)
            plugin.onImageViewCreated(anyImageToShowAtCompletion, imageView)
        }
        for (imageToHideWhenPuzzleIsFinished in imagesToHideWhenPuzzleIsFinished) {
            val imageView = screenHelper!!.addImageView(imageToHideWhenPuzzleIsFinished)
            imageView.visibility = View.VISIBLE
            imageViewsToHideWhenPuzzleIsCompleted.add(imageView)
            plugin.onImageViewCreated(imageToHideWhenPuzzleIsFinished, imageView)
        }
    }

    /**
     * Each piece view gets this activity as its touch listener and carries its PuzzlePiece as its
     * tag, which onTouch reads back. Each placement image gets a link back to its piece, so its
     * view can be attached to the piece later.
     */
    fun createPuzzlePieces(imagesToShowWhenPieceWasPlaced: MutableList<Image>, imagesToHideWhenPieceWasPlaced: MutableList<Image>) {
        for (puzzlePiece in pieces.values) {
            val puzzleImage = puzzlePiece.asImage()
            val imageView = screenHelper!!.addImageView(puzzleImage)
            plugin.onImageViewCreated(puzzleImage, imageView)
            imageView.setOnTouchListener(this)
            imageView.tag = puzzlePiece
            puzzlePiece.imageViewForPuzzlePiece = imageView
            doScreenSpecificStuffForInitialization(imageView, puzzlePiece)
            if (puzzlePiece.imageToShowWhenPieceWasPlaced != null) {
                imagesToShowWhenPieceWasPlaced.add(puzzlePiece.imageToShowWhenPieceWasPlaced!!)
                puzzlePiece.imageToShowWhenPieceWasPlaced!!.puzzlePiece = puzzlePiece
            }
            if (puzzlePiece.imageToHideWhenPieceWasPlaced != null) {
                imagesToHideWhenPieceWasPlaced.add(puzzlePiece.imageToHideWhenPieceWasPlaced!!)
                puzzlePiece.imageToHideWhenPieceWasPlaced!!.puzzlePiece = puzzlePiece
            }
        }
    }

    /**
     * Both lists are sorted with Image's natural ordering, so views are added in that order, with
     * hide images added before show images. The back link is cleared once the view has been
     * attached to its piece.
     */
    private fun createPreAndPostPlacementImageViews(imagesToShowWhenPieceWasPlaced: MutableList<Image>, imagesToHideWhenPieceWasPlaced: MutableList<Image>) {
        imagesToShowWhenPieceWasPlaced.sort()
        imagesToHideWhenPieceWasPlaced.sort()

        logImagesToShow(imagesToShowWhenPieceWasPlaced)

        for (anyImageToHideWhenPieceWasPlaces in imagesToHideWhenPieceWasPlaced) {
            val imageView = screenHelper!!.addImageView(anyImageToHideWhenPieceWasPlaces)
            // The !! relies on createPuzzlePieces having set the back link for every image in this
            // list.
            anyImageToHideWhenPieceWasPlaces.puzzlePiece!!.imageViewToHideWhenPieceWasPlaced = imageView
            anyImageToHideWhenPieceWasPlaces.puzzlePiece = null
        }
        for (anyImageToShowWhenPieceWasPlaces in imagesToShowWhenPieceWasPlaced) {
            val imageView = screenHelper!!.addImageView(anyImageToShowWhenPieceWasPlaces)
            // Show-on-placement views start hidden until onPiecePlaced reveals them.
            imageView.visibility = View.INVISIBLE
            anyImageToShowWhenPieceWasPlaces.puzzlePiece!!.imageViewToShowWhenPieceWasPlaced = imageView
            anyImageToShowWhenPieceWasPlaces.puzzlePiece = null
        }
    }

    private fun logImagesToShow(imagesToShowWhenPieceWasPlaced: MutableList<Image>) {
        for (imageToShow in imagesToShowWhenPieceWasPlaced) {
            Log.d(this::class.java.simpleName, "imageToShowWhenPlaced ---->" + imageToShow.getFileNameWithLayerAndExtension())
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(this::class.java.simpleName, "----------------[  onResume  ]------------------------ ")
        // screenHelper comes from onCreate; without it nothing can be built.
        screenHelper ?: throw IllegalStateException("Screenhelper was null in OnResume().")
        screenHelper!!.onResume()
        // Example: with scaleFactor 2 the base threshold becomes 200 screen pixels.
        puzzleIsAtRightToPlaceThreshhold = PUZZLEPIECE_FINAL_PLACEMENT_THRESHOLD_IN_STAGEPIXELS * screenHelper!!.scaleFactor

        if (doorId == Door.Id.DOOR11) {
            // CaveSnowBoss must exist before a drop on DOOR11, because onPuzzleDropped
            // dereferences it.
            caveSnowBoss = CaveSnowBoss(screenHelper!!, this)
        }
        generateViews(screenHelper!!)

        // A finished puzzle skips the narrator; puzzleWasFinished comes from DayActivity.
        if (!puzzleWasFinished) narratorBoss!!.show(false)
        // Narrator input is allowed only after the stage has faded in.
        screenHelper!!.fadeInStage {
            onStageFadedIn()
        }
        bucketsUsed = 0
        startInitialSound()
        // Clears any redirect target left from an earlier fade-out.
        redirectTo = null
    }

    private fun onStageFadedIn() {
        narratorBoss!!.allowInput()
    }

    private fun startInitialSound() {
        // Doors not listed start without an intro sound.
        var sound: Int? = when (doorId) {
            Door.Id.DOOR1 -> R.raw.day01_introwind
            Door.Id.DOOR2 -> R.raw.day02_kitchen
            Door.Id.DOOR3 -> R.raw.day03_build_teddy
            Door.Id.DOOR4 -> R.raw.day04_build_train
            Door.Id.DOOR5 -> R.raw.day05_build_elektro
            Door.Id.DOOR6 -> R.raw.day06_packing
            Door.Id.DOOR7 -> R.raw.day07_list
            Door.Id.DOOR8 -> R.raw.day08_dialtone
            Door.Id.DOOR9 -> R.raw.day09_outside_birds
            Door.Id.DOOR10 -> R.raw.day10_map
            Door.Id.DOOR11 -> R.raw.outsidewind
            Door.Id.DOOR12 -> R.raw.snore
            Door.Id.DOOR13 -> R.raw.snore_and_tick
            Door.Id.DOOR14 -> R.raw.snore
            Door.Id.DOOR15 -> R.raw.outside_and_snore
            Door.Id.DOOR17 -> R.raw.outsidewind
            Door.Id.DOOR20 -> R.raw.outsidewind
            else -> null
        }

        if (sound != null && soundHelper != null) {
            soundHelper!!.playSound(sound)
        }
    }

    override fun onStop() {
        // Bitmaps are freed before the superclass stop handling runs.
        screenHelper!!.freeAllBitmaps()
        super.onStop()
    }

    /**
     * Raw screen coordinates are turned into root-relative coordinates for the view's top-left
     * corner. For example, rawX 500, root at x 100 and view width 200 give a left edge of 300,
     * which keeps the view centred under the finger.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val loc = IntArray(2)
        rootView!!.getLocationOnScreen(loc)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The piece being dragged is drawn above its siblings.
                v.bringToFront()
                val puzzlePiece = getPuzzlePieceFromViewTag(v)
                plugin.onPuzzleLifted(puzzlePiece!!)
            }

            MotionEvent.ACTION_UP -> {
                val droppedPiece = getPuzzlePieceFromViewTag(v)
                // The plugin is told about the drop before the placement check, which itself asks
                // the plugin again through onPieceDropped.
                plugin.onPuzzleDropped(droppedPiece!!)
                onPuzzleDropped(v, event, loc)
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.rawX.toInt() - loc[0] - v.width / 2
                val y = event.rawY.toInt() - loc[1] - v.height / 2
                setViewPosition(v, x, y)
            }

            else -> {}
        }
        // Returning true for every event keeps MOVE and UP events coming to this view.
        return true
    }

    private fun getPuzzlePieceFromViewTag(v: View): PuzzlePiece? {
        // Returns null for views without a PuzzlePiece tag, such as placed views whose tag was
        // cleared.
        return if (v.tag != null && v.tag is PuzzlePiece) v.tag as PuzzlePiece else null
    }

    /**
     * Recomputes the drop point the same way onTouch does for MOVE events. It then lets the plugin
     * take the drop, and otherwise checks whether the piece is close enough to its target to be
     * placed.
     */
    private fun onPuzzleDropped(v: View, event: MotionEvent, loc: IntArray) {
        val puzzlePiece = v.tag as PuzzlePiece

        val x = event.rawX.toInt() - loc[0] - v.width / 2
        val y = event.rawY.toInt() - loc[1] - v.height / 2

        val dropPoint = Point(x, y)

        // If the plugin returns true, the distance check is skipped entirely.
        if (plugin.onPieceDropped(puzzlePiece, v, dropPoint)) return

        // Distance from the drop point to the target's screen position. Example: target (200,
        // 300), shift (40, 0) and drop (230, 310) give a difference of (10, -10) and a length of
        // about 14.1, which is under a threshold of 100.
        val diffX = puzzlePiece.to!!.position.x.toFloat() + screenHelper!!.stageShift.x - x
        val diffY = puzzlePiece.to!!.position.y.toFloat() + screenHelper!!.stageShift.y - y
        val pointLength = PointF.length(diffX, diffY)
        // On DOOR11 the snow helper decides success and no piece is placed here.
        if (doorId == Door.Id.DOOR11) {
            caveSnowBoss!!.checkIfSnowPiecesAllMovedAndFarEnough(pieces)
        } else {
            // The plugin can widen or narrow the threshold with a factor.
            val doorThreshold = puzzleIsAtRightToPlaceThreshhold * plugin.getPuzzleThresholdFactor()
            // On DOOR22 any drop places the piece, however far away it is.
            val alwaysAllowPuzzlePieceToPlace = doorId == Door.Id.DOOR22
            if (alwaysAllowPuzzlePieceToPlace || pointLength < doorThreshold) {
                onPiecePlaced(v, puzzlePiece)
                if (areAllPuzzlePiecesCorrectlyPlaced()) {
                    // A plugin that controls finishing takes over completion; otherwise the door
                    // picks the finishing path.
                    if (plugin.controlsFinishing()) {
                        plugin.onPuzzleFinished()
                    }
                    else {
                        when (doorId) {
                            // DOOR10 reveals the path images step by step and finishes after
                            // PATH_FINISH_DELAY.
                            Door.Id.DOOR10 -> {
                                showPathSteps()
                                scheduleFinalMessageForpath()
                            }

                            Door.Id.DOOR15 -> showRocketsInDoor()
                            else -> onPuzzleFinished()
                        }
                    }
                }
            }
        }
    }

    /**
     * Every background view's tag must be a String, or the cast throws. A rocket background shows
     * the trigger, and clicking it swaps in triggerDown and lights the fuse.
     */
    private fun showRocketsInDoor() {
        for (background in backgroundImageViews) {
            val tag = background.tag as String

            if ("d15_rocket_bg" == tag){
                background.visibility = View.VISIBLE
                val trigger = triggerView?: throw IllegalStateException("Trigger view is null.")
                val explosion = triggerDown?: throw IllegalStateException("Trigger down is null.")
                trigger.visibility = View.VISIBLE
                trigger.setOnClickListener {
                    trigger.visibility = View.GONE
                    explosion.visibility = View.VISIBLE
                    onFuseStarted()
                }
            }
        }
    }

    /**
     * The puzzle counts as finished as soon as the fuse is lit; the explosion follows when the
     * fuse animation completes.
     */
    protected fun onFuseStarted() {
        soundHelper?.playSound(R.raw.tntswitch)
        puzzleWasFinished = true
        val fuse = animations!!["fuse"]
        fuse!!.imageView?.visibility = View.VISIBLE
        fuse.playAndRecycle{
            onExplodeDoorCharge()
        }
    }

    /**
     * Covers the stage in opaque white. explosionBlendRunnable must be assigned before the first
     * animatedFadeBackIn call, because that method returns early while the runnable is null.
     */
    protected fun onExplodeDoorCharge() {
        triggerDown!!.visibility = View.GONE
        val fuse = animations!!["fuse"]
        fuse!!.imageView?.visibility = View.GONE
        foregroundDrawable = ColorDrawable(Color.WHITE)
        rootView!!.setForeground(foregroundDrawable)
        explosionFadeStarted = System.currentTimeMillis()
        foregroundDrawable?.setAlpha(255)
        explosionBlendRunnable = Runnable{
            animatedFadeBackIn()
        }
        animatedFadeBackIn()

        soundHelper?.playSound(R.raw.boom)
        d15_exploded!!.visibility = View.VISIBLE
    }

    /**
     * Each tick sets the alpha to (1 - elapsed / FADE_OUT_DURATION) * 255 and reposts itself 100
     * ms later. At 2500 ms this gives 0.25 and an alpha of 191. After 10 s the overlay is removed,
     * the door is stored as completed and the success view is scheduled.
     */
    protected fun animatedFadeBackIn() {
        if (explosionBlendRunnable == null) return

        var timePoint = System.currentTimeMillis()
        var timeSinceStart = timePoint - explosionFadeStarted
        var timeFraction = FADE_OUT_DURATION.toFloat()

        if (timeSinceStart < timeFraction) {
            var progress = timeSinceStart.toFloat() / timeFraction
            if (progress < 0) {
                progress = 0f
            }
            if (progress > 1) {
                progress = 1f
            }
            progress = (1 - progress) * 255

            foregroundDrawable!!.setAlpha(progress.toInt())
            rootView!!.setForeground(foregroundDrawable)
            rootView!!.invalidate()
            handler.postDelayed(explosionBlendRunnable!!, 100)

        } else {
            handler.removeCallbacks(explosionBlendRunnable!!)
            rootView!!.setForeground(null)
            setCompletedStateAndStoreIt()

            soundHelper?.playSound(R.raw.sadtrombone_then_snore)
            scheduleSuccessDialog(8000)
        }
    }

    /**
     * If the piece has a show-on-placement view, that view replaces the piece and the piece view
     * is removed. Otherwise the piece snaps to its target and stops taking touches. The piece is
     * marked placed either way.
     */
    private fun onPiecePlaced(v: View, puzzlePiece: PuzzlePiece) {
        Log.d(this::class.java.simpleName, "==========[ onPiecePlaced -- name:" + puzzlePiece.name + " ]=================")
        rumble!!.cannonFire()
        val imageView = puzzlePiece.imageViewToShowWhenPieceWasPlaced
        Log.d(this::class.java.simpleName, "... onPiecePlaced -- name:" + imageView?.tag)
        if (imageView != null) {
            // DOOR20 shows its water through showWaterForBucket instead.
            if (doorId != Door.Id.DOOR20) {
                imageView.visibility = VISIBLE
                Log.d(this::class.java.simpleName, "imageViewToShowWhenPieceWasPlaced shown.")
            }
            // Do not recycle bitmaps
            v.visibility = GONE
            v.tag = null
            val vParent = v.parent as ViewGroup?
            vParent?.removeView(v)
        } else {
            // Same target convention as the drop check: SVG position plus stage shift.
            setViewPosition(v, puzzlePiece.to!!.position.x + screenHelper!!.stageShift.x, puzzlePiece.to!!.position.y + screenHelper!!.stageShift.y)
            v.setOnTouchListener(null)
        }
        if (puzzlePiece.imageViewToHideWhenPieceWasPlaced != null) {
            puzzlePiece.imageViewToHideWhenPieceWasPlaced!!.visibility = GONE
        }
        // areAllPuzzlePiecesCorrectlyPlaced reads this flag.
        puzzlePiece.isSuccessFullyPlaced = true

        // Each DOOR20 placement hides every water image and shows only the one for the current
        // count; every piece must have a show-on-placement view. Example: the second placement
        // shows "bucket2".
        if (doorId == Door.Id.DOOR20) {
            bucketsUsed += 1
            for (piece in pieces.values) {
                piece.imageViewToShowWhenPieceWasPlaced!!.visibility = INVISIBLE
            }
            showWaterForBucket()
            soundHelper?.playSound(R.raw.water_splash)
        }
        plugin.onPiecePlaced(puzzlePiece)
    }

    private fun showWaterForBucket() {
        val waterPiece = pieces["bucket$bucketsUsed"]!!
        waterPiece.imageViewToShowWhenPieceWasPlaced!!.visibility = VISIBLE
    }

    private fun doScreenSpecificStuffForInitialization(v: View, puzzlePiece: PuzzlePiece) {
        if (doorId == Door.Id.DOOR7) {
            if (puzzlePiece.name == "haken02" || puzzlePiece.name == "haken03") {
                // These two DOOR7 pieces start hidden.
                v.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows the completion images (on DOOR19 after 3 s, together with hiding the placement
     * images), hides the completion-hide images, and then runs door-specific steps, animations,
     * storage, sounds and the delayed success view.
     */
    private fun onPuzzleFinished() {
        puzzleWasFinished = true
        MetricsActivity.logEventWithOneParam("onPuzzleFinished", "doorId", doorId.name)
        if (doorId != Door.Id.DOOR19) {
            for (imageToShowAtCompletion in imageViewsToShowWhenPuzzleIsCompleted) {
                imageToShowAtCompletion.visibility = VISIBLE
            }
        } else {
            handler.postDelayed({
                for (imageToShowAtCompletion in imageViewsToShowWhenPuzzleIsCompleted) {
                    imageToShowAtCompletion.visibility = VISIBLE
                }
                for (piece in pieces.values) {
                    piece.imageViewToShowWhenPieceWasPlaced!!.visibility = INVISIBLE
                }
            }, 3000)
        }
        if (doorId == Door.Id.DOOR15) {
            doSpecialStuffForDay15()
        }
        for (imageToHideAtCompletion in imageViewsToHideWhenPuzzleIsCompleted) {
            imageToHideAtCompletion.visibility = View.INVISIBLE
        }
        // DOOR15 stops here, so no animation, storage, sound or dialog is triggered from this
        // method.
        if (doorId == Door.Id.DOOR15) {
            return
        }
        // A true result means the door step already redirects or schedules its own dialog, so no
        // delay is scheduled below.
        val day15noAnimation = doDaySpecificStuffOnCompletion()
        playAllAnimations()
        setCompletedStateAndStoreIt()
        playSounds()

        if (!day15noAnimation) {
            // Default delay of 2000 ms before the success view, overridden for the doors listed
            // below.
            var animationDuration = 2000

            when (doorId) {
                Door.Id.DOOR5, Door.Id.DOOR9 -> animationDuration = 4000
                Door.Id.DOOR7, Door.Id.DOOR8, Door.Id.DOOR15 -> animationDuration = 8000
                Door.Id.DOOR10 -> animationDuration = 200
                Door.Id.DOOR13 -> animationDuration = 24000
                Door.Id.DOOR14 -> animationDuration = 18000
                Door.Id.DOOR20, Door.Id.DOOR19 -> animationDuration = 6000
                else -> {}
            }

            scheduleSuccessDialog(animationDuration.toLong())
        }
    }

    /**
     * Fades a black overlay in over the given duration; the first tick runs right away.
     */
    private fun queueFadeOut(duration: Long) {
        fadeOutDuration = duration
        foregroundDrawable = ColorDrawable(Color.BLACK)
        rootView!!.foreground = foregroundDrawable
        fadeOutStarted = System.currentTimeMillis()
        foregroundDrawable?.alpha = 255
        fadeOutImageRunnable = Runnable{
            animatedFadeOut()
        }
        animatedFadeOut()
    }

    /**
     * The alpha rises as elapsed / duration * 255 and stays 0 during the first 5 %. For example,
     * 1500 of 3000 ms gives 127. When the duration is over, the success view is scheduled 18 s
     * later.
     */
    protected fun animatedFadeOut() {
        if (fadeOutImageRunnable == null) return

        val timePoint = System.currentTimeMillis()
        val timeSinceStart = timePoint - fadeOutStarted
        val timeFraction = fadeOutDuration.toFloat()

        if (timeSinceStart < timeFraction) {
            var progress = timeSinceStart.toFloat() / timeFraction

            if (progress < 0.05f) {
                progress = 0f
            }
            if (progress > 1) {
                progress = 1f
            }
            progress = progress * 255
            foregroundDrawable!!.alpha = progress.toInt()
            rootView!!.foreground = foregroundDrawable
            rootView!!.invalidate()
            handler.postDelayed(fadeOutImageRunnable!!, 100)
        } else {
            handler.removeCallbacks(fadeOutImageRunnable!!)
            scheduleSuccessDialog(18000)
        }
    }

    fun doSpecialStuffForDay15() {
        d15_exploded!!.visibility = View.INVISIBLE
    }

    override fun onPause() {
        // Removes every pending step, including fades, path steps and scheduled success views.
        soundHelper?.release()
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    private fun playSounds() {
        // Completion sound for each door; doors not listed play none here.
        var sound: Int? = when (doorId) {
            Door.Id.DOOR1 -> R.raw.day01_writing
            Door.Id.DOOR2 -> R.raw.day02_fire_cracklin
            Door.Id.DOOR4 -> R.raw.day04_train
            Door.Id.DOOR5 -> R.raw.day05_welding
            Door.Id.DOOR9 -> R.raw.day09_bells
            Door.Id.DOOR13 -> R.raw.alarm_then_snore
            Door.Id.DOOR14 -> R.raw.water_then_snore
            Door.Id.DOOR17 -> R.raw.outsidewind
            else -> null
        }

        if (sound != null && soundHelper != null) {
            soundHelper!!.playSound(sound)
        }
    }

    private fun setCompletedStateAndStoreIt() {
        // Marks the door as completed and writes it to the doors table.
        door!!.state = Door.State.COMPLETED
        doorsTable!!.update(door!!)
    }

    fun scheduleSuccessDialog(delay: Long) {
        handler.postDelayed(Runnable{ showSuccessDialog() }, delay)
    }

    protected fun showSuccessDialog() {
        narratorBoss!!.showSuccessView(doorId)
    }

    /**
     * Runs after PATH_FINISH_DELAY, which with 500 ms steps leaves room for 21 path images.
     */
    private fun scheduleFinalMessageForpath() {
        handler.postDelayed(Runnable{ onPathCompletelyShown() }, PATH_FINISH_DELAY)
    }

    protected fun onPathCompletelyShown() {
        MetricsActivity.logEventWithoutParam("onPathCompletelyShown")
        onPuzzleFinished()
    }

    fun showPathSteps() {
        // index starts counting at 1, so the first image appears after 500 ms; 20 images would
        // finish at 10000 ms.
        var index = 0
        for (pathImage in imageViewsToShowWhenPuzzleIsCompleted) {
            index++
            handler.postDelayed(Runnable{ pathImage.visibility = View.VISIBLE }, (index * DELAY_BETWEEN_PATH_STEPS).toLong())
        }
    }

    /**
     * Returns true when the door redirects or schedules its own success view; DOOR2 only hides the
     * cookies image and returns false.
     */
    fun doDaySpecificStuffOnCompletion(): Boolean {
        when (doorId) {
            Door.Id.THANKSGIVING_01_DINE -> {
                redirectTo(Door.Id.THANKSGIVING_02_SLEEP)
                return true
            }
            Door.Id.THANKSGIVING_02_SLEEP -> {
                redirectTo(Door.Id.THANKSGIVING_03_PAINT_MENU)
                return true
            }

            Door.Id.DOOR2 -> pieces["cookies"]!!.imageViewToShowWhenPieceWasPlaced!!.visibility = View.INVISIBLE
            Door.Id.DOOR4 -> {
                val screenHelper = this.screenHelper ?: throw IllegalStateException("screenhelper was null.")
                hideAllPuzzlePieces()
                // The train animation is given the completion views and the success view follows
                // 11 s later.
                TrainAnimator(imageViewsToShowWhenPuzzleIsCompleted, screenHelper).animateTrain()
                scheduleSuccessDialog(11000)
                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * Every piece must have a view, because of the !!; show-on-placement views are hidden when
     * they exist.
     */
    private fun hideAllPuzzlePieces() {
        for (piece in pieces.values) {
            piece.imageViewForPuzzlePiece!!.visibility = View.INVISIBLE
            if (piece.imageViewToShowWhenPieceWasPlaced != null) {
                piece.imageViewToShowWhenPieceWasPlaced!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Starts the animations by door: DOOR13 and DOOR14 start them after a delay, DOOR22 starts
     * none, and on DOOR20 playPropellerAnim runs once for each entry in the map.
     */
    private fun playAllAnimations() {
        for (animation in animations!!.values) {
            when (doorId) {
                Door.Id.DOOR13 -> startWeckerAnimationWithDelay(animation, 8000)
                Door.Id.DOOR14 -> startWasserAnimationWithDelay(animation, 1000)
                Door.Id.DOOR20 -> playPropellerAnim()
                Door.Id.DOOR22 -> {}
                else -> animation.playAndRecycle {}
            }
        }
    }

    private fun playPropellerAnim() {
        val propeller = animations!!["propeller"]
        propeller!!.imageView?.bringToFront()
        soundHelper?.playSound(R.raw.takeoff)
        propeller.playInLoop(30)
    }

    private fun startWasserAnimationWithDelay(wasserAnimation: ViewAndAnimation, delay: Int) {
        handler.postDelayed( Runnable{ wasserAnimation.playInLoop(11) }, delay.toLong())
    }

    private fun startWeckerAnimationWithDelay(weckerAnimation: ViewAndAnimation, delay: Int) {
        handler.postDelayed(Runnable{ weckerAnimation.playInLoop(16) }, delay.toLong())
    }

    /**
     * Returns true only if every piece is flagged as placed; an empty map counts as finished.
     */
    private fun areAllPuzzlePiecesCorrectlyPlaced(): Boolean {
        var puzzleFinished = true
        for (piece in pieces.values) {
            if (!piece.isSuccessFullyPlaced) {
                puzzleFinished = false
            }
        }
        return puzzleFinished
    }

    /**
     * Positions the view through its left and top margins, which assumes FrameLayout layout
     * params.
     */
    private fun setViewPosition(v: View, left: Int, top: Int) {
        val params = v.layoutParams as FrameLayout.LayoutParams
        params.setMargins(left, top, 0, 0)
        v.layoutParams = params
        v.requestLayout()
    }

    /**
     * The target is read in onFadingOutComplete once the stage has faded out.
     */
    private fun redirectTo(id: Door.Id) {
        redirectTo = id
        startFadingOut()
    }

    override fun startFadingOut() {
        super.startFadingOut()
        screenHelper!!.fadeOutStage {
            onFadingOutComplete()
        }
    }

    /**
     * Recycles the animations and removes pending callbacks before leaving. Calendar.MONTH counts
     * from 0, so 11 is the last month of the year. The rating screen is checked first, then a
     * stored redirect, and otherwise the doors screen opens.
     */
    fun onFadingOutComplete() {
        for (animation in animations!!.values) {
            animation.recycle()
        }
        handler.removeCallbacksAndMessages(null)
        val settings = Settings(this)
        val currentDate = Calendar.getInstance()
        val month = currentDate[Calendar.MONTH]
        val date = currentDate[Calendar.DATE]
        val isLastDayBeforeChristmas = month == 11 && date > 7
        if (AppGlobalFlags.shouldSendUserToRateActivity() && isLastDayBeforeChristmas
                && doorId == Door.Id.DOOR9 && !settings.getFlag_userWasForwardedToRateScreen()) {
            MenuActivity.launchAndShowRatingMessage(this)
            return
        }
        if (redirectTo != null) {
            RedirectActivity.launch(this, redirectTo!!)
            redirectTo = null
        } else if (puzzleWasFinished) {
            DoorsActivity.launch(this)
        } else {
            DoorsActivity.launch(this)
        }
    }

    override fun onPhoneDialSuccess() {
        MetricsActivity.logEventWithoutParam("onPhoneDialSuccess")
        onPuzzleFinished()
    }

    override fun onListSuccess() {
        MetricsActivity.logEventWithoutParam("onListSuccess")
        onPuzzleFinished()
    }

    /**
     * The door is stored as completed at once; the trigger click plays a sound and starts a 3 s
     * black fade, after which the success view follows.
     */
    override fun onCaveFreigelegt() {
        puzzleWasFinished = true
        setCompletedStateAndStoreIt()
        val clickThis = triggerView!!
        clickThis.visibility = View.VISIBLE
        clickThis.setOnClickListener(View.OnClickListener{
            clickThis.visibility = View.GONE
            soundHelper?.playSound(R.raw.enter_cave)
            queueFadeOut(3000)
        })
    }

    override fun onPuzzleFinishedByPlugin() {
        onPuzzleFinished()
    }

    companion object {
        /**
         * PATH_FINISH_DELAY is the wait before finishing DOOR10; FADE_OUT_DURATION is the length
         * of the white explosion fade.
         */
        private const val PATH_FINISH_DELAY: Long = 10500
        private const val FADE_OUT_DURATION: Long = 10000

        fun launch(activity: Activity, doorId: Door.Id) {
            DayActivity.launch(activity, PuzzleActivity::class.java, doorId)
        }
    }
}

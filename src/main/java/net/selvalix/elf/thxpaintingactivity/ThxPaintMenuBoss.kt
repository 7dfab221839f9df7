/*
 * Drives the Thanksgiving paint menu screen. On every resume it parses the menu SVG and builds one
 * clickable painted view for each paint part, with the "elfs" image as plain decoration. Clicks
 * are accepted only after the stage fade-in completes. Tapping a part saves a snapshot of the
 * whole root layout and fades out into the drawing activity for that part. Back fades out to the
 * puzzle activity unless the narrator consumes it. A part counts as painted when a stored file
 * matches its bitmap filename, and once any part is painted the narrator is asked to show its
 * sharing frame.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout

import java.util.EnumMap
import java.util.EnumSet
import java.util.HashMap

import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.elf.svg.Image
import net.selvalix.sharing.SharingActivity

class ThxPaintMenuBoss(private val activity: MetricsActivity) {

    /**
     * Each constant's prefix plus its own name forms the asset id, for example fruit gives
     * "thxpaint003_fruit". Constant names are used verbatim in file names, intent data and view
     * tags, so renaming one breaks those lookups.
     */
    enum class PaintPart(private val prefix: String) {
        pumpkin_left("thxpaint001_"),
        pumpkin_right("thxpaint002_"),
        fruit("thxpaint003_"),
        tree_left("thxpaint004_"),
        tree_right("thxpaint005_"),
        background("thxpaint006_");

        /**
         * For example fruit gives "thxpaint003_fruit.jpg". getPaintedPaintParts and the drawing
         * view's storage both use exactly this string.
         */
        fun getBitmapFilename(): String {
            return prefix + this.name + ".jpg"
        }

        fun getSvgFile(): String {
            val id = prefix + this.name
            // For example background gives
            // "thx/thxpaint_screens/thxpaint006_background/thxpaint006_background.svg".
            return "thx/thxpaint_screens/$id/$id.svg"
        }

        fun getScenePath(): String {
            return "thx/thxpaint_screens/$prefix${this.name}"
        }

        companion object {
            /**
             * Throws NullPointerException for a null tag and IllegalArgumentException when the tag
             * is not an exact constant name.
             */
            fun fromOutlineImageName(tagForImage: String?): PaintPart {
                return PaintPart.valueOf(tagForImage!!)
            }

            fun setPaintPartIdInIntent(intent: Intent, paintPart: PaintPart) {
                // The constant name becomes the scheme-specific part of a "paintpart:" Uri with an
                // empty fragment, which fromIntent reads back.
                intent.data = Uri.fromParts("paintpart", paintPart.name, "")
            }

            /**
             * Missing data and unknown names both surface as IllegalStateException.
             */
            fun fromIntent(intent: Intent): PaintPart {
                val data = intent.data
                val ssp = data?.schemeSpecificPart
                        ?: throw IllegalStateException("Unable to get paintPart from intent.")
                try {
                    return PaintPart.valueOf(ssp)
                } catch (e: Exception) {
                    throw IllegalStateException("Unable to get paintPart from intent: ssp='$ssp'.")
                }
            }
        }
    }

    private val sceneRootDir = "thx/thx03_paint_menu"
    private val svgFilename = "$sceneRootDir/thx03_paint_menu.svg"
    /**
     * Keyed by part; each resume overwrites the entry with the newly created view.
     */
    private val views: MutableMap<PaintPart, View> = EnumMap(PaintPart::class.java)
    /**
     * False from each resume until the fade-in callback runs, so taps during the fade-in are
     * ignored.
     */
    private var allowClicks: Boolean = false
    private val screenHelper: ScreenHelper = ScreenHelper(activity, sceneRootDir)
    private val narratorBoss: NarratorBoss
    /**
     * Only ever set to true, so after the first time it stays true for the life of this object.
     */
    private var wereInstructionsAlreadyShownThisTime: Boolean

    init {

        val buttonsBoss = StageButtonsBoss(activity)

        // Handed to NarratorBoss, which owns when it runs; running it stores the snapshot and
        // opens sharing.
        val onAudioCompletedCallback: () -> Unit = {
            launchSharingActivity()
        }

        narratorBoss = NarratorBoss(activity, screenHelper.rootView, NarratorBoss.StoryPage.THANKSGIVING_03_PAINT_MENU, onAudioCompletedCallback)

        buttonsBoss.addButtons(this.narratorBoss, true)

        wereInstructionsAlreadyShownThisTime = false
    }

    // Called on every resume, so the views are rebuilt from the stored paintings.
    private fun generateViews() {
        val scaleFactor = screenHelper.scaleFactor
        val appContext = activity.applicationContext
        val images = ThxPaintMenuSvgFileLoader.createLoader(appContext, scaleFactor, svgFilename)

        for (image in images.backgroundImages) {
            createPaintDisplayView(image)
        }

        for (image in images.foregroundImages) {
            // This image gets no paint part, mask or click handling.
            if (image.filenameWithoutExtension == "elfs") {
                screenHelper.addImageView(image)
            } else {
                createPaintDisplayView(image)
            }
        }

        // Instructions are considered only while nothing has been painted yet.
        if (!maybeShowSharingButton()) {
            maybeShowInstructionsText()
        }
    }

    private fun maybeShowInstructionsText() {
        if (!wereInstructionsAlreadyShownThisTime) {
            wereInstructionsAlreadyShownThisTime = true
        }
    }

    private fun maybeShowSharingButton() : Boolean {
        // Sharing is offered once at least one part has been painted.
        if (getPaintedPaintParts().isEmpty()) return false
        narratorBoss.showSuccessFrameForSharing()
        return true
    }

    private fun launchSharingActivity() {
        // The card shows the menu as it is now, with every part painted so far.
        storeThePainting(screenHelper.rootView)
        screenHelper.fadeOutStage {
            SharingActivity.launch(activity, SharingActivity.WhatToShare.THANKSGIVING_PAINT)
        }
    }

    /**
     * Builds a filename-to-part lookup, then keeps the part for each stored file whose name
     * matches exactly; other stored files are ignored.
     */
    private fun getPaintedPaintParts(): Set<PaintPart> {
        val result = EnumSet.noneOf(PaintPart::class.java)
        val appContext = activity.applicationContext
        val fileList = ImageStorageHelper.getFileList(appContext)

        val filenameToPaintPart = HashMap<String, PaintPart>()
        for (paintId in PaintPart.values()) {
            filenameToPaintPart[paintId.getBitmapFilename()] = paintId
        }

        for (filename in fileList) {
            val paintPart = filenameToPaintPart[filename]
            if (paintPart != null) {
                result.add(paintPart)
            }
        }

        return result
    }

    private fun createPaintDisplayView(outlinesImage: Image) {
        val mainBitmap = screenHelper.loadBitmapForImage(outlinesImage)
        // The mask is the same image with "outline" replaced by "mask" in its file name.
        val maskName = outlinesImage.filenameWithoutExtension.replace("outline", "mask")
        val maskImage = outlinesImage.cloneWithDifferentFilename(maskName)
        val maskBitmap = screenHelper.loadBitmapForImage(maskImage)
        val tagForImage = outlinesImage.getNameForTagOfImageView()
        // A tag such as "fruit_outline" becomes "fruit" and then PaintPart.fruit. A missing tag or
        // an unknown name throws.
        val tempTagForImage = tagForImage!!.replace("_outline", "")
        val paintPart = PaintPart.fromOutlineImageName(tempTagForImage)
        val displayView = PaintedDisplayView(activity, paintPart, outlinesImage, mainBitmap, maskBitmap)
        displayView.addToRoot(screenHelper.rootView, screenHelper.stageShift)
        displayView.loadDrawnBitmap()
        // Each listener captures its own part, so taps route to the matching drawing screen.
        displayView.setOnClickListener { maybeLaunchDrawingActivity(paintPart) }
        views[paintPart] = displayView
    }

    // Always consumes the back press; fades out unless the narrator handled it.
    fun onBackPressed(): Boolean {
        // The narrator gets first chance at the press.
        if (!narratorBoss.onBackPressedAndReturnTrueIfConsumed()) {
            startFadingOut()
        }
        return true
    }

    private fun startFadingOut() {
        screenHelper.fadeOutStage {
            PuzzleActivity.launch(activity, Door.Id.THANKSGIVING_02_SLEEP)
        }
    }

    private fun maybeLaunchDrawingActivity(paintPart: PaintPart) {
        if (allowClicks) {
            // The snapshot is written before fading starts. The next activity launches only when
            // the fade completes.
            storeThePainting(screenHelper.rootView)
            screenHelper.fadeOutStage {
                // Now we can launch the next activity.
                ThxPaintDrawingActivity.launch(activity, paintPart)
            }
        }
    }

    fun onResume() {
        allowClicks = false
        showPaintingViews()
    }

    private fun showPaintingViews() {
        screenHelper.onResume()
        // The fade is started before the views are generated. Its callback is what unlocks clicks.
        screenHelper.fadeInStage { allowClicks = true }
        generateViews()
    }

    fun freeAllBitmaps() {
        screenHelper.freeAllBitmaps()
    }

    // Renders the layout onto an offscreen white bitmap.
    private fun storeThePainting(v: View) {
        // Requires a FrameLayout root that has been laid out, since createBitmap throws for zero
        // width or height.
        val layout = v as FrameLayout
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        // Areas that no view covers come out white instead of transparent.
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap)
        layout.draw(canvas)
        ImageStorageHelper.storeBitmapInInternalStorage(activity, bitmap, SharingActivity.WhatToShare.THANKSGIVING_PAINT.fileName)
    }

    fun releaseHandlers() {
    }

}

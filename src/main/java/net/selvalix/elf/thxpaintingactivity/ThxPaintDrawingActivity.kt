/*
 * Builds the painting stage on every resume from the part's SVG file, creating a new ThxPaintView
 * each time and routing touches on the root view to it. The part comes from the intent that launch
 * fills. Pause and the fade-out after back both go through storePainting, which writes the image,
 * frees its bitmaps and drops the view, so touches afterwards are ignored.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuBoss.PaintPart
import net.selvalix.elf.thxpaintingactivity.ThxPaintSvgFileParser.ThxPaintLayers

/**
 * Paints one part of the Thanksgiving picture with the finger, in the colour of the selected
 * bucket. The painting is stored when leaving, and back returns to the paint menu.
 */
class ThxPaintDrawingActivity : MetricsActivity(), View.OnTouchListener {
    private lateinit var paintPart: PaintPart
    private lateinit var screenHelper: ScreenHelper
    /**
     * Null before the first resume and after storePainting, so touches in between are ignored and
     * storing happens once per view.
     */
    private var paintView: ThxPaintView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the part id that launch put into the intent; ScreenHelper then loads that
        // part's scene.
        paintPart = PaintPart.fromIntent(intent)
        screenHelper = ScreenHelper(this, paintPart.getScenePath())
        // Touches anywhere on the root view reach onTouch, and their coordinates are relative to
        // that root.
        screenHelper.rootView.setOnTouchListener(this)
    }

    override fun onResume() {
        super.onResume()
        screenHelper.onResume()
        generateViews()
        screenHelper.fadeInStage {}
    }

    /**
     * The canvas takes the place and size of the first DRAWING_OVERLAY image, which is drawn on
     * top of it. The buckets come last, so they stay on top.
     */
    private fun generateViews() {
        val parser = ThxPaintSvgFileParser(applicationContext, screenHelper.scaleFactor, paintPart.getSvgFile())
        // Each layer's images are added in sorted order, and later additions lie above earlier
        // ones.
        for (image in parser.getLayerImages(ThxPaintLayers.BACKGROUND).values.sorted()) {
            screenHelper.addImageView(image)
        }
        for (image in parser.getLayerImages(ThxPaintLayers.FOREGROUND).values.sorted()) {
            screenHelper.addImageView(image)
        }
        val overlayImages = parser.getLayerImages(ThxPaintLayers.DRAWING_OVERLAY).values.sorted()
        // first() throws when the DRAWING_OVERLAY layer is empty.
        val canvasImage = overlayImages.first()
        val view = ThxPaintView(this, paintPart, canvasImage, screenHelper.loadBitmapForImage(canvasImage),
                screenHelper.scaleFactor, screenHelper.stageShift)
        view.addToRoot(screenHelper.rootView)
        paintView = view
        // All overlay images, not only the one that sized the canvas, are added after the paint
        // view, so none of the paint covers them.
        for (image in overlayImages) {
            screenHelper.addImageView(image)
        }
        // The listener captures this resume's view, so a picked colour goes to the view created
        // here.
        PaintBuckets(parser, screenHelper, object : PaintBuckets.OnBucketSelectedListener {
            override fun OnPencilSelected(color: Int) {
                view.setPaintColor(color)
            }
        })
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Touches before the paint view exists, or after it was stored, are not handled.
        val view = paintView ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.onTouchDown(event.x, event.y)
            // Only down and move reach the paint view; up and every other action are still
            // reported as consumed.
            MotionEvent.ACTION_MOVE -> view.drawEventOnParentView(event.x, event.y)
        }
        return true
    }

    private fun storePainting() {
        // The image is written before its bitmaps are freed, and clearing the reference makes a
        // second call do nothing.
        paintView?.storeImageToDisk()
        paintView?.freeBitmaps()
        paintView = null
    }

    override fun onPause() {
        // Storing on pause also keeps the painting when the app goes to the background or another
        // screen opens.
        storePainting()
        screenHelper.freeAllBitmaps()
        super.onPause()
    }

    override fun onBackPressed() {
        // If onPause ran before the fade-out finished, paintView is already null and storePainting
        // does nothing here.
        screenHelper.fadeOutStage {
            storePainting()
            ThxPaintMenuActivity.launchAfterAgeGate(this)
        }
    }

    companion object {
        fun launch(activity: MetricsActivity, paintPart: PaintPart) {
            val intent = Intent(activity, ThxPaintDrawingActivity::class.java)
            // The id travels as an intent extra, which onCreate reads back through
            // PaintPart.fromIntent.
            PaintPart.setPaintPartIdInIntent(intent, paintPart)
            activity.startActivity(intent)
        }
    }
}

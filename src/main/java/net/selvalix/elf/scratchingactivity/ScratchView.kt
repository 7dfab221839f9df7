/*
 * A View that shows one scratchable image as a mutable bitmap and erases it where the player
 * touches. onTouchDown records a start point and stamps a round dab. drawEventOnParentView then
 * draws segments from the last point, so a touch-down must come before any drag. Erasing paints
 * into the bitmap through its own canvas, and getScratchedPercentage measures how much of it has
 * gone clear. After freeBitmaps the canvas and bitmap are null, so drawing and measuring do
 * nothing.
 */
package net.selvalix.elf.scratchingactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.svg.Image

class ScratchView(
    context: Context,
    scratchable: Scratchable,
    sceneRootDir: String,
    bitmapLoader: BitmapLoader,
    scaleFactor: Float,
    private val stageShift: Point,
) : View(context) {

    companion object {
        private const val BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE = 40
    }

    private val image: Image = scratchable.image
    private var bitmap: Bitmap? = bitmapLoader.getMutableBitmapFromAsset(sceneRootDir + "/" + scratchable.image.getFileNameWithLayerAndExtension())
    private var canvas: Canvas? = bitmap?.let { Canvas(it) }
    private var lastLocation: Point? = null
    private val paint = Paint().apply {
        isFilterBitmap = true
        // SRC with a transparent colour replaces the pixels under the stroke instead of blending
        // over them, which is what clears the cover.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        color = Color.TRANSPARENT
        maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
        strokeWidth = BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE * scaleFactor
    }
    /**
     * Sizes are given for the design stage and scaled: a scaleFactor of 0.5 gives a 20 px stroke
     * width and a 10 px dab radius.
     */
    private val brushSize = 20f * scaleFactor

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    /**
     * We created this view ourselves, we take care of the bounds.
     */
    fun addToRoot(rootView: FrameLayout) {
        val bounds = bitmap!!.let { Point(it.width, it.height) }
        val params = FrameLayout.LayoutParams(bounds.x, bounds.y, Gravity.TOP or Gravity.LEFT)
        // Places the view at the image's scene position, offset by stageShift, inside the root
        // FrameLayout.
        params.setMargins(stageShift.x + image.position.x, stageShift.y + image.position.y, 0, 0)
        rootView.addView(this, params)
    }

    fun drawEventOnParentView(x: Float, y: Float) {
        // x and y are in the parent's coordinates; subtracting left and top turns them into
        // coordinates on this view's bitmap.
        val relativeX = x - left
        val relativeY = y - top

        // Nothing is drawn until onTouchDown has set lastLocation, and a freed bitmap leaves
        // canvas null so the stroke is skipped.
        canvas?.let { c ->
            lastLocation?.let { l ->
                paint.let { p ->
                    c.drawLine(relativeX, relativeY, l.x.toFloat(), l.y.toFloat(), p)
                    // The end point becomes the start of the next segment, truncated to whole
                    // pixels.
                    l.set(relativeX.toInt(), relativeY.toInt())
                    invalidate()
                }
            }
        }
    }

    fun onTouchDown(x: Float, y: Float) {
        val relativeX = x - left
        val relativeY = y - top
        lastLocation = Point(relativeX.toInt(), relativeY.toInt())
        canvas?.let { c ->
            paint.let { p ->
                c.drawCircle(relativeX, relativeY, brushSize, p)
                invalidate()
            }
        }
    }

    /**
     * Don't call this at the draw method.
     * @return Float ranged from 0 to 1, 0 if nothing was erased, 1 if everything was scratched
     */
    fun getScratchedPercentage():Float = bitmap?.let { bitmap ->
        val w = bitmap.width
        val h = bitmap.height
        val pixelCount = w*h
        val bitmapPixels = IntArray(pixelCount)
        // Copies every pixel into an IntArray, so each call allocates w*h ints. For a 100x50
        // bitmap with 1250 pixels below alpha 0x10, the result is 1250/5000 = 0.25.
        bitmap.getPixels(bitmapPixels, 0, w, 0, 0, w, h)

        // Nearly transparent pixels (alpha below 0x10) count too: the blurred brush edges never
        // erase a pixel fully, so what remains of the cover gets stuck at a small alpha.
        bitmapPixels.fold(0){acum, pixel ->  acum + if(Color.alpha(pixel) < 0x10) 1 else 0}
            .toFloat() / pixelCount
    } ?: 0f

    fun freeBitmaps(){
        canvas = null
        bitmap?.recycle()
        bitmap = null
    }
}

/*
 * Paints touch strokes onto a mutable ARGB_8888 copy of either the part's stored bitmap or the
 * supplied bitmap cleared to white. Touch coordinates arrive in parent space and are shifted by
 * the view's left and top. onTouchDown starts a stroke, and drawEventOnParentView draws a line
 * from the last point plus a round dab. The SRC transfer mode makes strokes replace pixels, which
 * lets the magic color erase to transparent. storeImageToDisk saves under the part's bitmap
 * filename, the same name the menu checks. After freeBitmaps, drawing does nothing.
 */
package net.selvalix.elf.thxpaintingactivity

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

import net.selvalix.elf.svg.Image
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuBoss.PaintPart

/**
 * View holding the bitmap of a paint part, onto which touch strokes are drawn.
 */
class ThxPaintView
    (context: Context,
     private val farmpaintDrawingId: PaintPart,
     private val image: Image,
     bitmap: Bitmap,
     scaleFactor: Float,
     private val stageShift: Point)
    : View(context) {

    // Assigned only in getOrLoadBitmap and cleared in freeBitmaps. onDraw skips drawing while it
    // is null.
    var bitmap: Bitmap? = null
        private set
    private var canvas: Canvas? = null
    private val paint: Paint
    // Null until the first onTouchDown, so drawEventOnParentView ignores moves that come before a
    // touch-down.
    private var lastLocation: Point? = null
    private val brushSize: Float
    private val magicBrushSize: Float

    init {
        // Runs after bitmap was initialised to null above, so the copy assigned inside
        // getOrLoadBitmap is the value that remains.
        val loadedOrOrginal = getOrLoadBitmap(bitmap, farmpaintDrawingId)

        canvas = Canvas(loadedOrOrginal)
        paint = Paint()
        setupPaintStyleWithScaleFactor(paint, scaleFactor)
        // With scaleFactor 2, brushSize is 28/2*2 = 28 and magicBrushSize is 2*26/2 = 26. The
        // initial stroke width is 28*2 = 56, matching brushSize*2.
        brushSize = STYLE_PAINT_STROKE_WIDTH / 2f * scaleFactor
        magicBrushSize = scaleFactor * (SWIRL_PAINT_STROKE_WIDTH / 2f)
    }

    fun getOrLoadBitmap(bitmap: Bitmap, farmpaintDrawingId: PaintPart): Bitmap {
        val context = this.context
        val savedBitmap = ImageStorageHelper.loadBitmap(context, farmpaintDrawingId.getBitmapFilename())
        val bmp = savedBitmap ?: bitmap
        // A non-null stored bitmap means this part was painted before.
        val wereWeRestored = savedBitmap != null
        if (wereWeRestored) {
            // we are restoring the previous state of the bitmap.
            // free up the new bitmap
            bitmap.recycle()
        }

        // we cannot draw on the bitmap, so we create a new one with the same properties and we let
        // Android to copy the image into it.
        val copy = bmp.copy(Bitmap.Config.ARGB_8888, true)
        if (!wereWeRestored) {
            // A new part keeps only the size of the supplied bitmap. Its content is replaced with
            // plain white.
            copy.eraseColor(Color.WHITE)
        }

        bmp.recycle()

        this.bitmap = copy
        return copy
    }

    override fun onDraw(canvas: Canvas) {
        val currentBitmap = bitmap
        if (currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, 0f, 0f, null)
        }
    }

    fun addToRoot(rootView: FrameLayout) {
        val bitmapWidth = bitmap!!.width
        val bitmapHeight = bitmap!!.height
        // Sized to the bitmap and placed at the image position plus the stage shift. For example,
        // image (100,50) with shift (10,0) gives margins left 110 and top 50.
        val layoutParams = FrameLayout.LayoutParams(bitmapWidth, bitmapHeight, Gravity.TOP or Gravity.LEFT)
        layoutParams.setMargins(image.position.x + stageShift.x, image.position.y + stageShift.y, 0, 0)
        rootView.addView(this, layoutParams)
    }

    fun drawEventOnParentView(x: Float, y: Float) {
        var x = x
        var y = y
        // Converts to bitmap coordinates. For example, a touch at x=300 on a view whose left is
        // 110 draws at x=190.
        x -= left.toFloat()
        y -= top.toFloat()
        val can = canvas
        if (can != null && lastLocation != null) {
            can.drawLine(x, y, lastLocation!!.x.toFloat(), lastLocation!!.y.toFloat(), paint)
            can.drawCircle(x, y, brushSize, paint)
            // Fractions are truncated, so the next segment starts from the whole-pixel point.
            lastLocation!!.set(x.toInt(), y.toInt())
            invalidate()
        }
    }

    fun onTouchDown(x: Float, y: Float) {
        var x = x
        var y = y
        x -= left.toFloat()
        y -= top.toFloat()
        lastLocation = Point(x.toInt(), y.toInt())
        // The position is recorded before this check, so after freeBitmaps a touch-down only
        // updates lastLocation.
        val can = canvas ?: return
        can.drawCircle(x, y, brushSize, paint)
        invalidate()
    }

    fun freeBitmaps() {
        canvas = null

        bitmap?.recycle()
        bitmap = null
    }

    fun setPaintColor(color: Int) {
        // This marker color selects the magic brush, which paints transparent.
        if (color == PaintBucket.MAGIC_COLOR) {
            paint.color = Color.TRANSPARENT
            paint.strokeWidth = magicBrushSize * 2
        } else {
            paint.strokeWidth = brushSize * 2
            paint.color = color
        }
    }

    fun storeImageToDisk() {
        // getOrLoadBitmap and the menu's painted-part check both read this filename.
        ImageStorageHelper.storeBitmapInInternalStorage(context, bitmap, farmpaintDrawingId.getBitmapFilename())
    }

    companion object {

        private const val STYLE_PAINT_STROKE_WIDTH = 28
        private const val SWIRL_PAINT_STROKE_WIDTH = 26

        private fun setupPaintStyleWithScaleFactor(paint: Paint, scaleFactor: Float) {
            paint.isFilterBitmap = true
            // SRC overwrites destination color and alpha, instead of blending.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
            // A blur radius of 2 softens stroke edges.
            paint.maskFilter = BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL)
            // Stays transparent until setPaintColor picks a color.
            paint.color = Color.TRANSPARENT
            paint.strokeWidth = STYLE_PAINT_STROKE_WIDTH * scaleFactor
        }
    }
}

/*
 * Shows one paint part as a bitmap view. A saved drawing, or a white blank if none exists, is
 * drawn first, the outlines are drawn over it, and the result is cut to the mask's shape. The
 * composed image lives in visibleBitmap, which onDraw paints at the view's origin. loadDrawnBitmap
 * loads and composes the image, and addToRoot places the view at the image position plus a stage
 * shift. freeBitmaps releases the bitmap; after that, updateWith does nothing and addToRoot must
 * not be called.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.selvalix.elf.svg.Image
import java.util.Random

class PaintedDisplayView(
    context: Context,
    private val viewId: ThxPaintMenuBoss.PaintPart,
    private val image: Image,
    private val outlinesBitmap: Bitmap,
    private val maskBitmap: Bitmap
) : View(context) {
    private val maskPaint: Paint
    private var visibleBitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        visibleBitmap?.let { canvas.drawBitmap(it, 0F, 0F, null) }
    }

    fun addToRoot(rootView: FrameLayout, stageShift: Point) {
        val params = FrameLayout.LayoutParams(
            visibleBitmap!!.width, visibleBitmap!!.height, Gravity.LEFT or
                    Gravity.TOP
        )
        // For example, a stageShift of (10, 20) and an image position of (100, 50) give left and
        // top margins of 110 and 70.
        params.setMargins(stageShift.x + image.position.x, stageShift.y + image.position.y, 0, 0)
        rootView.addView(this, params)
    }

    fun freeBitmaps() {
        if (visibleBitmap != null) {
            visibleBitmap!!.recycle()
            visibleBitmap = null
        }
    }

    fun updateWith(externalBitmap: Bitmap?) {
        if (visibleBitmap != null) {
            if (externalBitmap != null) {
                val srcRectExt = Rect(0, 0, externalBitmap.width, externalBitmap.height)
                val targetRect =
                    Rect(0, 0, visibleBitmap!!.width, visibleBitmap!!.height)
                val srcRectEnt =
                    Rect(0, 0, outlinesBitmap.width, outlinesBitmap.height)
                // Clearing first keeps earlier content from showing through where the new bitmaps
                // are transparent.
                visibleBitmap!!.eraseColor(Color.TRANSPARENT)
                val c = Canvas(visibleBitmap!!)
                // Both sources are scaled to the size of visibleBitmap, so a stored drawing of a
                // different size still fills the view.
                c.drawBitmap(externalBitmap, srcRectExt, targetRect, null)
                c.drawBitmap(outlinesBitmap, srcRectEnt, targetRect, null)
                // external bitmap drawn, now mask it
                c.drawBitmap(maskBitmap, 0F, 0F, maskPaint)
                invalidate()
            }
        }
    }

    fun loadDrawnBitmap() {
        val bitmapFilename = viewId.getBitmapFilename()
        var externalBitmap = ImageStorageHelper.loadBitmap(context, bitmapFilename)
        if (externalBitmap == null) {
            // load blank external bitmap same size as mask
            externalBitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)
            externalBitmap!!.eraseColor(Color.WHITE)
        }
        updateWith(externalBitmap)
    }

    init {
        // visibleBitmap takes the size of the outlines; the mutable copy is used only for its
        // width and height.
        val shadowImage = outlinesBitmap.copy(Bitmap.Config.ARGB_8888, true)
        visibleBitmap = Bitmap.createBitmap(
            shadowImage.width,
            shadowImage.height, Bitmap.Config.ARGB_8888
        )

        val testVisibleBitmapColor = if (Random().nextBoolean()) {
            Color.RED
        } else {
            Color.GREEN
        }
        visibleBitmap!!.eraseColor(testVisibleBitmapColor)
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
}

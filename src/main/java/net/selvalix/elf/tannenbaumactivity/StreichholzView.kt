/*
 * Shows a draggable image whose bitmap is loaded from the scene's asset folder during init.
 * addToRoot needs that bitmap to size the view. It places the view in a FrameLayout at stageShift
 * plus the image position. The move methods call setViewPosition, which casts layoutParams to
 * FrameLayout.LayoutParams, so they need addToRoot to have run first.
 */
package net.selvalix.elf.tannenbaumactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.svg.Image

class StreichholzView(
    context: Context, private val image: Image, sceneRootDir: String, bitmapLoader: BitmapLoader,
    scaleFactor: Float, private val stageShift: Point
) : AppCompatImageView(context) {
    private var bitmap: Bitmap? = null

    private val offsetY = OFFSET_Y * scaleFactor
    private val offsetX = OFFSET_X * scaleFactor

    fun getOffsetY(): Float {
        return offsetY
    }

    fun getOffsetX(): Float {
        // Subtracts half the current width from the scaled X offset. For example, with scale 1 and
        // width 200 this gives 80 - 100 = -20. Before layout the width is 0, so the full offset is
        // returned.
        return offsetX - width / 2
    }

    fun addToRoot(rootView: FrameLayout) {
        val width: Int = bitmap!!.width
        val height: Int = bitmap!!.height
        val layoutParams = FrameLayout.LayoutParams(
            width,
            height,
            Gravity.LEFT or Gravity.TOP
        )
        layoutParams.setMargins(
            stageShift.x + image.position.x,
            stageShift.y + image.position.y, 0, 0
        )
        rootView.addView(this, layoutParams)
    }

    fun freeBitmaps() {
        // bitmap is null after this call, so a second call, or addToRoot afterwards, throws.
        bitmap!!.recycle()
        bitmap = null
    }

    fun drawEventOnParentView(x: Float, y: Float) {
        setViewPosition(x, y)
    }

    fun onTouchDown(x: Float, y: Float) {
        setViewPosition(x, y)
    }

    private fun setViewPosition(x: Float, y: Float) {
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        // This puts the scaled offset point under the touch. For example, x = 300 at scale 2 gives
        // offsetX 160 and left 140.
        val left = (x - offsetX).toInt()
        val top = (y - offsetY).toInt()
        layoutParams.setMargins(left, top, left + width, top + height)
        setLayoutParams(layoutParams)
        requestLayout()
    }

    init {
        bitmap = bitmapLoader.getBitmapFromAsset(sceneRootDir + "/" + image.getFileNameWithLayerAndExtension())
        setImageBitmap(bitmap)
        adjustViewBounds = true
    }

    companion object {
        // point in the unscaled image that is placed under the touch position
        private const val OFFSET_Y = 140
        private const val OFFSET_X = 80
    }
}

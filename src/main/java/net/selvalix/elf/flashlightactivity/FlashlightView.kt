/*
 * Shows a bitmap that is moved to follow touch points, with four black views around it so that
 * only the bitmap's rectangle is left uncovered on the root layout. The constructor loads the
 * bitmap and scales the touch offsets. addToRoot must run before any touch call, because those
 * calls read the stored root and the frame views with !!. Each move sets this view's margins from
 * the touch point, then resizes the top, bottom, left and right strips to fit around the new
 * rectangle. freeBitmaps recycles the bitmap once it is no longer needed.
 */
package net.selvalix.elf.flashlightactivity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.svg.Image

/**
 * If the loader returns null, no image is set and addToRoot later does nothing.
 */
class FlashlightView(context: Context, private val image: Image, sceneRootDir: String, bitmapLoader: BitmapLoader, scaleFactor: Float) : AppCompatImageView(context) {

    private var rootView: FrameLayout? = null
    private var bitmap: Bitmap? = null

    private var topView: View? = null
    private var bottomView: View? = null
    private var leftView: View? = null
    private var rightView: View? = null

    /**
     * Distance from the touch point to the image's top-left corner, in scaled pixels: with
     * scaleFactor 0.5 the offsets are 200 and 225.
     */
    private val baseOffsetX: Float
    private val baseOffsetY: Float

    companion object {
        private const val OFFSET_X = 400
        private const val OFFSET_Y = 450
    }

    init {
        bitmap = bitmapLoader.getMutableBitmapFromAsset(sceneRootDir + "/" + image.getFileNameWithLayerAndExtension())

        bitmap?.let {
            setImageBitmap(it)
            adjustViewBounds = true
        }

        baseOffsetX = scaleFactor * OFFSET_X
        baseOffsetY = scaleFactor * OFFSET_Y
    }

    /**
     * width is 0 before the first layout, so this returns baseOffsetX until then; with baseOffsetX
     * 400 and width 300 it returns 250.
     */
    fun getOffsetX(): Float = baseOffsetX - width / 2

    fun getOffsetY(): Float = baseOffsetY

    fun addToRoot(rootView: FrameLayout) {
        if (bitmap == null) return
        this.rootView = rootView
        val width = bitmap!!.width
        val height = bitmap!!.height
        // The view is sized to the bitmap's pixel size and placed at the SVG position through its
        // left and top margins.
        val params = FrameLayout.LayoutParams(width, height, Gravity.LEFT or Gravity.TOP)

        params.setMargins(image.position.x, image.position.y, 0, 0)
        rootView.addView(this, params)

        // The frame views are added after this view, so in the FrameLayout they draw above it;
        // they stay 100x100 at the top-left until the first move resizes them.
        addFrameViews(rootView)
    }

    // Black views that cover the area around the flashlight image.
    private fun addFrameViews(rootView: FrameLayout) {
        var params: FrameLayout.LayoutParams
        topView = View(context)
        topView?.setBackgroundColor(Color.BLACK)
        params = FrameLayout.LayoutParams(100, 100, Gravity.LEFT or Gravity.TOP)
        params.setMargins(0, 0, 0, 0)
        rootView.addView(topView, params)

        bottomView = View(context)
        bottomView?.setBackgroundColor(Color.BLACK)
        params = FrameLayout.LayoutParams(100, 100, Gravity.LEFT or Gravity.TOP)
        params.setMargins(0, 0, 0, 0)
        rootView.addView(bottomView, params)

        leftView = View(context)
        leftView?.setBackgroundColor(Color.BLACK)
        params = FrameLayout.LayoutParams(100, 100, Gravity.LEFT or Gravity.TOP)
        params.setMargins(0, 0, 0, 0)
        rootView.addView(leftView, params)

        rightView = View(context)
        rightView?.setBackgroundColor(Color.BLACK)
        params = FrameLayout.LayoutParams(100, 100, Gravity.LEFT or Gravity.TOP)
        params.setMargins(0, 0, 0, 0)
        rootView.addView(rightView, params)
    }

    fun drawEventOnParentView(x: Float, y: Float) {
        setViewPosition(x, y)
    }

    fun onTouchDown(x: Float, y: Float) {
        setViewPosition(x, y)
    }

    /**
     * The cast needs this view to be a FrameLayout child, which addToRoot ensures.
     */
    private fun setViewPosition(x: Float, y: Float) {
        var params = this.layoutParams as FrameLayout.LayoutParams
        // With x=500, y=600 and offsets 400/450, left=100 and top=150; a 300x200 view gives
        // right=400 and bottom=350.
        val left = (x - baseOffsetX).toInt()
        val top = (y - baseOffsetY).toInt()
        val right = left + width
        val bottom = top + height
        params.setMargins(left, top, right, bottom)

        this.layoutParams = params
        this.requestLayout()

        // The top and bottom strips take their size from the hierarchy root of each frame view,
        // while the left and right strips use the stored rootView.
        updateTopViewPosition(topView, left, top, right, bottom)
        updateBottomViewPosition(bottomView, left, top, right, bottom)
        updateLeftViewPosition(left, top, right, bottom)
        updateRightViewPosition(left, top, right, bottom)
    }

    /**
     * The left strip is `left` pixels wide and as tall as the root, so with left=100 it covers x 0
     * to 100.
     */
    private fun updateLeftViewPosition(left: Int, top: Int, right: Int, bottom: Int) {
        var params: FrameLayout.LayoutParams
        params = leftView!!.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, 0, rootView!!.width - right, 0)
        params.width = left
        params.height = rootView!!.height


        leftView!!.layoutParams = params

        leftView!!.requestLayout()
    }

    private fun updateRightViewPosition(left: Int, top: Int, right: Int, bottom: Int) {
        var params: FrameLayout.LayoutParams
        params = rightView!!.layoutParams as FrameLayout.LayoutParams
        // The right strip starts at x=right; its width is the root width minus left, so it reaches
        // at least to the root's right edge.
        params.setMargins(right, 0, 0, 0)
        params.width = rootView!!.width - left
        params.height = rootView!!.height
        rightView!!.layoutParams = params

        rightView!!.requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    private fun updateTopViewPosition(topView: View?, left: Int, top: Int, right: Int, bottom: Int) {
        checkNotNull(topView) { "topview was null." }

        // topView.rootView is the topmost view of the window hierarchy, not the FrameLayout passed
        // to addToRoot.
        val rootHeight = topView.rootView.height
        var params: FrameLayout.LayoutParams
        params = topView.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, 0, 0, rootHeight - top)

        params.width = topView.rootView.width
        // The strip's height equals top, so it covers everything above the image: top=150 gives a
        // 150-pixel band.
        params.height = top
        topView.layoutParams = params

        topView.requestLayout()
    }

    private fun updateBottomViewPosition(bottomView: View?, left: Int, top: Int, right: Int, bottom: Int) {
        checkNotNull(bottomView) { "bottomView was null." }

        var params: FrameLayout.LayoutParams
        params = bottomView.layoutParams as FrameLayout.LayoutParams
        // The bottom strip starts at y=bottom and fills the rest of the root's height.
        params.setMargins(0, bottom, 0, 0)

        params.width = bottomView.rootView.width
        params.height = bottomView.rootView.height - bottom
        bottomView.layoutParams = params

        bottomView.requestLayout()
    }

    fun freeBitmaps() {
        bitmap?.let {
            it.recycle()
            // Nulling the field makes a second call do nothing and makes later addToRoot calls
            // return early.
            bitmap = null
        }
    }

    fun makeBlack() {
        // The bitmap is replaced by a solid black drawable, so together with the strips the whole
        // area shows black.
        setImageDrawable(ColorDrawable(Color.BLACK))
    }
}

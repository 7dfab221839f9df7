/*
 * Sorts the screen into one of four banner classes at construction and then sizes ad containers to
 * match. The available space is 84% of the display width and 17% of its height in pixels. It is
 * tested against 730x90 dp, then against 730x90 raw pixels if allowUnscaled is set, then against
 * 480x60 dp. The setUp methods write the matching size, or a fixed 300x250 dp box, into the
 * container's layout params.
 */
package net.selvalix.ads

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Responsible for knowing what banner size is suitable for a "hi-res"
 * or a "low-res" device.
 */
class BannerSizeHelper @JvmOverloads constructor(private val context: Context, allowUnscaled: Boolean = true) {
    private var metrics: DisplayMetrics

    var bannerSize: BannerSize
        private set
    private var widthAvailableForBanner = 0
    private var heightAvailableForBanner = 0

    enum class BannerSize {
        TABLET_EVEN_IF_SCALED,
        TABLET_UNSCALED, HI_RES, LOW_RES
    }

    init {
        metrics = context.resources.displayMetrics
        bannerSize = determineBannerSize(metrics, allowUnscaled)
    }

    private fun determineBannerSize(metrics: DisplayMetrics, allowUnscaled: Boolean): BannerSize {
        widthAvailableForBanner = ((0.84f * metrics.widthPixels).toInt())
        heightAvailableForBanner = (0.17f * metrics.heightPixels).toInt()

        // Example: a 720x1280 px screen at density 2.0 gives 604x217 px of space. 604 is below
        // 1460 (730 dp), below 730 raw pixels and below 960 (480 dp), so the result is LOW_RES.
        return if (widthAvailableForBanner >= scaledSizeOf(730) && heightAvailableForBanner >= scaledSizeOf(90)
        ) {
            BannerSize.TABLET_EVEN_IF_SCALED
        } else {
            // Reached only when the dp test fails, so TABLET_UNSCALED marks screens that fit a
            // 730x90 banner only when it is not scaled by density.
            if (allowUnscaled && (widthAvailableForBanner >= 730 && heightAvailableForBanner >= 90)
            ) {
                BannerSize.TABLET_UNSCALED
            } else if (widthAvailableForBanner >= scaledSizeOf(480) && heightAvailableForBanner >= scaledSizeOf(60)
            ) {
                BannerSize.HI_RES
            } else {
                BannerSize.LOW_RES
            }
        }
    }

    /**
     * Converts a size given in DP to PX.
     */
    private fun scaledSizeOf(sizeInDp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, sizeInDp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Sizes are in dp, except for TABLET_UNSCALED, where setUpForcedContainerView uses them as raw
     * pixels. Both tablet classes share 728x90, which is slightly under the 730 threshold.
     */
    fun getBannerSizeAsAPoint(): Point {
        return when (bannerSize) {
            BannerSize.TABLET_EVEN_IF_SCALED -> {
                Point(728, 90)
            }
            BannerSize.TABLET_UNSCALED -> {
                Point(728, 90)
            }
            BannerSize.HI_RES -> {
                Point(480, 60)
            }
            BannerSize.LOW_RES -> {
                Point(320, 50)
            }
        }
    }

    fun setForcedBoxBannerSize(boxBannerContainer: FrameLayout) {
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 300f,
            metrics
        ).toInt()
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 250f,
            metrics
        ).toInt()
        val lp = boxBannerContainer.layoutParams as FrameLayout.LayoutParams
        // Adds 10 px on each axis around the 300x250 dp box and centres it. The parent must use
        // FrameLayout params, or the cast throws.
        lp.width = width + 10
        lp.height = height + 10
        lp.gravity = Gravity.CENTER
        boxBannerContainer.layoutParams = lp
    }

    fun setUpContainerView(adsContainer: FrameLayout) {
        // Requires a LinearLayout parent. A weight of zero lets the container shrink to its
        // content instead of taking leftover space.
        val lp = adsContainer.layoutParams as LinearLayout.LayoutParams
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.weight = 0f
        adsContainer.layoutParams = lp
    }

    fun setUpForcedContainerView(adsContainer: FrameLayout) {
        val bannerSizePoint = getBannerSizeAsAPoint()
        var width: Int
        var height: Int
        if (bannerSize == BannerSize.TABLET_UNSCALED) {
            width = bannerSizePoint.x
            height = bannerSizePoint.y
        } else {
            width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bannerSizePoint.x.toFloat(),
                metrics
            ).toInt()
            height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                bannerSizePoint.y.toFloat(),
                metrics
            ).toInt()
        }
        val lp = adsContainer.layoutParams as LinearLayout.LayoutParams
        // Adds 2 px to each dimension of the computed size; for example, HI_RES at density 2.0
        // gives 962 by 122 px.
        lp.width = width + 2

        lp.height = height + 2
        lp.weight = 0f

        adsContainer.layoutParams = lp
    }

}

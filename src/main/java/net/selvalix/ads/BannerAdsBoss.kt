/*
 * Shows the classic banner strip in an activity's layout when AppGlobalFlags allows ads. The
 * constructor finds the adGoesHereLayout frame inside adsViewGroup and hands it to a
 * BannerControl. showBanner then makes the group visible, starts banner picking, and links the
 * sibling removeAdsView to the store page. releaseHandler should be called when the owner goes
 * away, so that queued failure handling is dropped.
 */
package net.selvalix.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dancingsquirrel.elf.R
import logcat.logcat
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.PromoUtils

class BannerAdsBoss(private  val activity: Activity, private val adsViewGroup: ViewGroup, bannerSizeHelper: BannerSizeHelper,
                    onAdLoaded: () -> (Unit)) {

    private val adsContainer: FrameLayout = adsViewGroup.findViewById<View>(R.id.adGoesHereLayout) as FrameLayout
    private val bannerControl: BannerControl = BannerControl(activity, adsContainer, BannerType.CLASSIC, bannerSizeHelper) { onAdLoaded() }

    enum class BannerType { CLASSIC, BOX }

    fun showBanner() {
        logcat { "showBanner" }
        val shouldShowAds = AppGlobalFlags.shouldShowAds()
        logcat { "shouldShowAds=$shouldShowAds" }
        if (shouldShowAds) {
            adsViewGroup.visibility = View.VISIBLE
            adsContainer.visibility = View.VISIBLE
            bannerControl.startBannerPicking()
            // removeAdsView is looked up in the parent of adsViewGroup, not in adsViewGroup
            // itself, so both views must share that parent or the non-null lookup fails.
            val parentView = adsViewGroup.parent as ViewGroup
            val removeAdsView = parentView.findViewById<View>(R.id.removeAdsView)
            removeAdsView.visibility = View.VISIBLE
            removeAdsView.setOnClickListener { onRemoveAdsButtonClicked() }
        }
    }

    /**
     * Opens the store page of the full app, which has no ads, as the interstitial's upgrade button
     * does. Its listener is attached only when ads are being shown.
     */
    private fun onRemoveAdsButtonClicked() {
        PromoUtils.openMarketForFullApp(activity)
    }

    fun releaseHandler() {
        bannerControl.releaseHandler()
    }

}

/*
 * Supplies the AdMob banner entry points that BannerControl calls, but createAd,
 * createAndShowBoxBannerAd and release leave the given container empty and never call onAdLoaded
 * or the failure callback.
 */
package net.selvalix.ads

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import net.selvalix.elf.main.Settings

class AdmobBoss(activity: Activity, bannerSizeHelper: BannerSizeHelper, settings: Settings,
                         onAdLoaded: () -> (Unit)) {

    fun createAd(adsContainerView: FrameLayout, bannerType: BannerAdsBoss.BannerType,
                 onBannerFailedCallback: OnBannerFailedCallback) {
        // no ads
    }

    fun createAndShowBoxBannerAd(adsContainer: FrameLayout) {
        //do nothing.
    }

    fun release() {
    }

    companion object {
        /**
         * Builds an AdRequest with the builder's default settings.
         */
        @JvmStatic fun buildAdRequest(): AdRequest = AdRequest.Builder().build()
    }
}

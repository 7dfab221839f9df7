/*
 * Fills a container frame with one banner, and ADMOB is the only network. startBannerPicking
 * clears the frame, and launchBanner builds a fresh AdmobBoss on each call, passing this object as
 * the failure callback. A failure is reposted to the handler, which then empties the frame;
 * releaseHandler drops any such pending clear.
 */
package net.selvalix.ads

import android.app.Activity
import android.os.Handler
import android.widget.FrameLayout
import net.selvalix.elf.main.Settings

class BannerControl(private val activity: Activity, private val containerFrameLayout: FrameLayout,
                             private val bannerType: BannerAdsBoss.BannerType,
                     private val bannerSizeHelper: BannerSizeHelper,
private val onAdLoaded: () -> (Unit))
    : OnBannerFailedCallback {

    interface Callback { fun onAdLoaded() }

    /**
     * Lets Java callers pass a Callback object instead of a Kotlin lambda.
     */
    constructor(activity: Activity, containerFrameLayout: FrameLayout, bannerType: BannerAdsBoss.BannerType,
                bannerSizeHelper: BannerSizeHelper, callback: Callback)
            : this(activity, containerFrameLayout, bannerType, bannerSizeHelper, { callback.onAdLoaded() })

    enum class Network { ADMOB }

    private val settings: Settings = Settings(activity.applicationContext)
    /**
     * Uses the no-argument Handler, so it posts to the looper of the thread that constructs this
     * object.
     */
    private val handler: Handler = Handler()

    inner class NetworkWithProb(var network: Network, var probability: Double)


    fun releaseHandler() {
        handler.removeCallbacksAndMessages(null)
    }


    fun startBannerPicking() {
        val network = Network.ADMOB
        containerFrameLayout.removeAllViews()
        launchBanner(network)
    }

    fun launchBanner(network: Network) {
                AdmobBoss(activity, bannerSizeHelper, settings) { onAdLoaded() }
                        .createAd(containerFrameLayout,bannerType, this)
    }

    override fun OnBannerFailed(message: String) {
        handler.post { OnFail() }
    }

    private fun OnFail() {
        containerFrameLayout.removeAllViews()
    }


}

package com.admob.custom

import android.Manifest
import android.app.Activity
import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import net.selvalix.elf.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The README example (-Dtest=InMobiExample): does the mediation layer's part, calling requestBannerAd
 * with a listener that prints each callback, for valid and for unparsable server parameters.
 */
@RunWith(RobolectricTestRunner::class)
// The served jar has no stack map frames (an Android build needs none); instrumenting computes them.
@Config(instrumentedPackages = ["com.inmobi"])
class InMobiExample {
    private fun listener(name: String) = object : CustomEventBannerListener {
        override fun onAdLoaded(view: View) = println("$name: onAdLoaded($view)")
        override fun onAdFailedToLoad(errorCode: Int) = println("$name: onAdFailedToLoad($errorCode)")
        override fun onAdOpened() = println("$name: onAdOpened")
        override fun onAdClicked() = println("$name: onAdClicked")
        override fun onAdClosed() = println("$name: onAdClosed")
        override fun onAdLeftApplication() = println("$name: onAdLeftApplication")
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out          // the adapter's and the SDK's log lines
        // The manifest's normal permissions, granted as an install grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        InMobiBannerCustomEvent().requestBannerAd(activity, listener("valid"),
            """{"accountId":"0123456789abcdef0123456789abcdef","placementId":"1234567890"}""", AdSize.BANNER, null, null)
        idle(10.0)
        InMobiBannerCustomEvent().requestBannerAd(activity, listener("unparsable"), "not json", AdSize.BANNER, null, null)
        idle(1.0)
    }
}

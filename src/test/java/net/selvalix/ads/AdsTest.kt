/*
 * Robolectric tests of the ads on a landscape tablet screen. The screen started from the launcher
 * shows no banner and holds no AdView. The interstitial shows its upgrade text, opens the store
 * page and returns to the calendar on back. The ad test screen sizes its AdView.
 * InterstitialLimiter calls the first three doors too early during the first six days. Each test
 * starts on a fresh database.
 */
package net.selvalix.ads

import net.selvalix.elf.freshDatabase
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dancingsquirrel.elf.R
import com.google.android.gms.ads.AdView
import net.selvalix.common.DAYS
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.idle
import net.selvalix.elf.main.Settings
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.startLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class AdsTest {
    /**
     * JUnit creates a new instance for each test, so the database singleton is reset before every
     * test.
     */
    init { freshDatabase() }

    /**
     * Collects v and all its descendants depth first, hidden ones included, so the AdView check
     * also finds views that are not shown.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun calendarShowsNoBannerAndRequestsNoAd() {
        val activity = startLauncher().get()
        // Three seconds of main-looper time let delayed posts from the start run before the
        // checks.
        idle(3.0)
        assertFalse(activity.findViewById<View>(R.id.adsContainerLayout).isShown)
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.adGoesHereLayout).childCount)
        assertFalse(activity.findViewById<View>(R.id.removeAdsView).isShown)
        assertTrue(allViews(activity.window.decorView).none { it is AdView })
    }

    @Test
    fun interstitialShowsUpgradeTextOpensTheFullAppsStorePageAndBackReturnsToTheCalendar() {
        val activity = Robolectric.buildActivity(InterstitialActivity::class.java).setup().get()
        val res = activity.resources
        // The expected text is the ads_elf_text template with {upgrade_now} and {free_version}
        // filled from their own strings.
        val expected = res.getString(R.string.ads_elf_text)
            .replace("{upgrade_now}", res.getString(R.string.ads_elf_upgrade))
            .replace("{free_version}", res.getString(R.string.ads_elf_free_version))
        assertEquals(expected, activity.findViewById<TextView>(R.id.elfUpgradeText).text.toString())

        activity.findViewById<View>(R.id.elfButton).performClick()
        // Takes the store intent off the queue of started intents, so a later read returns the
        // next one.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is the one for the package com.dancingsquirrel.giant.
        assertEquals(Uri.parse("market://details?id=com.dancingsquirrel.giant"), store.data)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // The helper builds and resumes the activity started on back, so the class check runs on a
        // real instance.
        assertTrue(nextStartedActivity(activity) is DoorsActivity)
    }

    @Test
    fun adTestScreenShowsItsAdViewInItsContainer() {
        val activity = Robolectric.buildActivity(AdTestActivity::class.java).setup().get()
        val container = activity.findViewById<FrameLayout>(R.id.ad_test__banner_container__framelayout)
        val adView = container.getChildAt(0) as AdView
        assertTrue(adView.isShown)
        val density = activity.resources.displayMetrics.density
        // 300 by 250 dp converted to pixels and truncated; with the mdpi LANDSCAPE qualifier the
        // density is 1, which gives 300 and 250.
        assertEquals((300 * density).toInt(), adView.layoutParams.width)
        assertEquals((250 * density).toInt(), adView.layoutParams.height)
    }

    @Test
    fun interstitialsAreTooEarlyOnlyForDoorsOneToThreeDuringTheFirstSixDays() {
        val app = RuntimeEnvironment.getApplication()
        val limiter = InterstitialLimiter(Settings(app))
        // Writes the first-launch time straight into the preferences file; days * DAYS is taken as
        // milliseconds, being subtracted from currentTimeMillis, and commit writes synchronously,
        // so the next check sees it.
        fun firstLaunchDaysAgo(days: Double) = app.getSharedPreferences("SCRONE_MAIN_SETTINGS", 0).edit()
            .putLong("KEY_APP_FIRST_LAUNCH_ZEITPUNKT", System.currentTimeMillis() - (days * DAYS).toLong()).commit()
        val early = listOf(Door.Id.DOOR1, Door.Id.DOOR2, Door.Id.DOOR3)
        val others = Door.Id.values().filter { it !in early }

        // 5.9 and 6.1 days lie on either side of the six-day limit, far enough from it that the
        // moment the check runs does not matter.
        firstLaunchDaysAgo(5.9)
        assertTrue(early.all { limiter.isTooEarlyForInterstitials(it) })
        // others is every Door.Id except the first three, so no other id may count as early.
        assertTrue(others.none { limiter.isTooEarlyForInterstitials(it) })

        firstLaunchDaysAgo(6.1)
        assertTrue(Door.Id.values().none { limiter.isTooEarlyForInterstitials(it) })
    }
}

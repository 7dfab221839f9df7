/*
 * Runs start-up bookkeeping for an activity. It fetches the user UUID from Settings, passing
 * itself as the listener so that a first-ever launch can be flagged, then stores the last usage
 * time and increments the usage counter. wasFirstLaunch reports true only after onFirstLaunchEver
 * has been called on this instance.
 */
package net.selvalix.elf.main

import android.app.Activity

public class FirstStartEverHelper(private val activity: Activity) : Settings.OnVeryFirstLaunchListener {
    private var wasFirstLaunch: Boolean = false

    public fun doStartUpStuff() {
        // set user code for metrics
        val settings = Settings(activity.applicationContext)
        val deviceId = settings.getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(this)
        val userCode = Settings.toUserCode(deviceId)
        // The companion's logging methods have empty bodies, so this call and the event logs below
        // record nothing.
        MetricsActivity.setUserCode(userCode)

        // store last used date
        settings.storeLastUsageTime()

        val newCounter = settings.incUsageCounter()
        MetricsActivity.logEventWithOneParam("numberOfTimeAppStarted", "usageCount", "" + newCounter)
    }

    override fun onFirstLaunchEver() {
        MetricsActivity.logEventWithoutParam("onFirstLaunchEver")
        wasFirstLaunch = true
    }

    public fun wasFirstLaunch() = wasFirstLaunch
}

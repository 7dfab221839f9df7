/*
 * Turns one referral intent into one metrics event. A Flurry session is opened, an event named
 * referral is logged with the intent's data string (passed through abbreviate with a limit of 250)
 * and its REFERRER extra, and the session is closed again.
 */
package net.selvalix.elf.referrer

import android.app.IntentService
import android.content.Intent
import net.selvalix.common.abbreviate
import net.selvalix.elf.main.MetricsActivity
import java.util.HashMap

/**
 * Service used to process referrer data and log it as a metrics event.
 */
class ReferralTrackerService: IntentService("RTS"){
    override fun onHandleIntent(intent: Intent?) {
        if(intent == null) return

        val refParam: String? = intent.getStringExtra("REFERRER");
        MetricsActivity.startFlurrySession(this)

        val intentParam = abbreviate(intent.dataString, 250)
        val params: MutableMap<String, String> = HashMap()
        params["intentData"] = intentParam
        // A missing REFERRER extra is stored as the text null, since toString on a null String?
        // yields that.
        params["refParam"] = refParam.toString()

        MetricsActivity.logEventWithParams("referral", params)

        MetricsActivity.stopFlurrySession(this)
    }

}

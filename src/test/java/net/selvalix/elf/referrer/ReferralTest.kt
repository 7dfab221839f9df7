/*
 * Checks that the manifest declares ReferralTrackerService for an explicit intent with a market
 * details URI, and that the service runs a full create, handle and destroy cycle both with a
 * REFERRER extra and without one.
 */
package net.selvalix.elf.referrer

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReferralTest {
    @Test
    fun theDeclaredServiceHandlesIntentsWithAndWithoutReferrer() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ReferralTrackerService::class.java).setData(Uri.parse("market://details?id=${app.packageName}"))
        assertNotNull(app.packageManager.resolveService(intent, 0))
        for (referrer in listOf("utm_source=test", null)) {
            // A copy for each round, so the extra from the first round does not carry into the
            // null round.
            val sent = Intent(intent).apply { if (referrer != null) putExtra("REFERRER", referrer) }
            Robolectric.buildIntentService(ReferralTrackerService::class.java, sent).create().handleIntent().destroy()
        }
    }
}

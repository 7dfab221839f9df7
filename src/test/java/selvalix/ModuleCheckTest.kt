/*
 * Checks the root activity and the application graph. The first test reads the root activity's
 * test text and the module-check lines of its title. The second test adds two fragments to the
 * root activity and checks what injection gave them: one shared view-model factory, and debug
 * settings for the app-info fragment.
 */
package selvalix

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selvalix.elffreegoogleplay.ElfFreeGooglePlayApplication
import selvalix.mobile.client.R
import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment
import selvalix.mobile.client.ui.rootactivity.New_RootActivity
import selvalix.mobile.client.ui.signinfragment.SignInFragment

@RunWith(RobolectricTestRunner::class)
class ModuleCheckTest {
    @Test
    fun rootActivityShowsTheModuleCheck() {
        val activity = Robolectric.buildActivity(New_RootActivity::class.java).setup().get()
        assertEquals("abc", activity.findViewById<TextView>(R.id.testTextView).text.toString())
        val title = activity.findViewById<TextView>(R.id.title_text).text.toString()
        // drop(1) skips the first title line whatever it says; the remaining three lines must
        // appear in exactly this order.
        assertEquals(listOf("mobile:LibMobileCheck", "googlePlay:LibGooglePlayCheck", "common:LibCommonCheck"), title.lines().drop(1))
    }

    @Test
    fun applicationGraphInjectsTheFragments() {
        val app = RuntimeEnvironment.getApplication() as ElfFreeGooglePlayApplication
        assertNotNull(app.androidInjector)
        val activity = Robolectric.buildActivity(New_RootActivity::class.java).setup().get()
        val signIn = SignInFragment()
        val appInfo = AppInfoFragment()
        // commitNow runs the transaction at once, and the activity is already resumed after setup,
        // so both fragments can be checked as resumed on the next line.
        activity.supportFragmentManager.beginTransaction().add(signIn, "signIn").add(appInfo, "appInfo").commitNow()
        assertTrue(signIn.isResumed && appInfo.isResumed)
        // assertSame checks identity, so both fragments must hold one and the same factory object.
        assertSame(signIn.viewModelFactory, appInfo.viewModelFactory)
        assertNotNull(appInfo.debugRuntimeSettings)
    }
}

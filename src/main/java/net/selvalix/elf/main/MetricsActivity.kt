/*
 * Provides a base activity that blocks the back key while isBackButtonLocked is true and keeps the
 * screen on for its first minute. Its companion exposes static metrics hooks whose bodies are
 * empty, so every logging call routed through them is a no-op. Both onKeyDown and onBackPressed
 * check the same flag, which catches back presses whichever path delivers them.
 */
package net.selvalix.elf.main

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.WindowManager.LayoutParams
import kotlin.jvm.JvmStatic

public open class MetricsActivity : Activity() {

    // metrics reporting is disabled; these calls do nothing
    companion object {

        @JvmStatic fun setUserCode(userCode: String): Unit {
        }

        @JvmStatic fun logEventWithoutParam(eventName: String): Unit {
        }

        fun logStartup(groupId: String): Unit {
        }

        @JvmStatic fun logEventWithOneParam(eventName: String, key: String, value: String): Unit {
        }

        @JvmStatic fun logEventWithParams(eventName: String, params: Map<String, String>): Unit {
        }

        fun startFlurrySession(context: Context): Unit {
        }

        fun stopFlurrySession(context: Context): Unit {
        }
    }

    @JvmField public var isBackButtonLocked = false;
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lock is set on every creation, before super.onCreate, so an activity that wants back
        // enabled must clear the flag after this point.
        isBackButtonLocked = true;
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
        handler = Handler()
        // After 60000 ms the keep-screen-on flag is dropped and normal screen timeout resumes.
        handler!!.postDelayed({
            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
        }, 60000) // 1min
    }

    override fun onDestroy() {
        // Removing every pending callback stops the delayed flag-clear from touching the window
        // after the activity is destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        newConfig.orientation = Configuration.ORIENTATION_UNDEFINED;
        super.onConfigurationChanged(newConfig);
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackButtonLocked) {
            // Returning true consumes the back key, so super never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    override fun onBackPressed() {
        if (isBackButtonLocked) {
            return;
        }
        super.onBackPressed();
    }
}

package net.selvalix.common

import android.util.Log
import net.selvalix.elf.main.AppGlobalFlags

/**
 * Log class
 *
 * Only print verbose messages when debugging the app.
 */
object L {
    /**
     * Messages are dropped unless debugging, and all go under the tag "selvalix".
     */
    fun v(string: String) {
        if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) Log.v("selvalix", string)
    }
}

/*
 * Persists debug runtime settings in a private SharedPreferences file: the server environment as
 * its enum name and a boolean for the QA helper UI. Loading converts the stored name back to a
 * ServerEnv and yields null when nothing is stored or the name matches no constant, leaving the
 * default to the caller.
 */
package selvalix.common.debug.runtimesettings

import android.content.Context
import android.util.Log
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class RuntimeSettingsStorage(val context: Context) {

    private val prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME_FOR_RUNTIME_SETTINGS_STORAGE, Context.MODE_PRIVATE) ?: throw Exception("Unable to create shared preferences!")
    fun save(serverEnv: ServerEnv) {
        i { "Saving serverEnv override: [${serverEnv.name}]." }
        // commit writes synchronously, so the override is on disk before save returns.
        prefs.edit().putString(KEY__SERVER_ENV, serverEnv.name).commit()
    }

    fun loadServerEnvOrReturnNull(): ServerEnv? {
        i { "Loading serverEnv setting from prefs..." }
        val savedServerEnv = prefs.getString(KEY__SERVER_ENV,null)
        savedServerEnv?.let { it ->
            i { "Loaded serverEnv string: [{${it}}]." }
            // valueOf throws for a name with no matching constant; that case is logged as a
            // warning and mapped to null.
            return try {
                ServerEnv.valueOf(it)
            } catch (e: Exception) {
                w {
                    "Error parsing serverEnv from: [${it}]. Error message was: [${e.message}, stacktrace: {${e.stackTraceString}}]."
                }
                null


            }
        } ?: run {
            i { "Unable to server env from prefs. Return null." }
            return null
        }

    }

    fun saveFlag__showQaHelperUi(showQaHelperUi: Boolean) {
        // apply persists in the background, unlike the synchronous commit used for the server
        // environment.
        prefs.edit().putBoolean(KEY__SHOW_QA_HELPER_UI, showQaHelperUi).apply()
    }

    fun loadFlag__showQaHelperUi(): Boolean
        = prefs.getBoolean(KEY__SHOW_QA_HELPER_UI, false)



    /**
     * Removes every key in this preferences file, both the server environment override and the
     * flag.
     */
    fun clear() {
        i { "Clearing all runtime flags..." }
        prefs.edit().clear().apply()
    }


}

private const val SHARED_PREFS_FILENAME_FOR_RUNTIME_SETTINGS_STORAGE = "80957eef-412a-4a11-a04f-d2cb577c96ec"

private const val KEY__SERVER_ENV = "KEY__SERVER_ENV"

private const val KEY__DEBUG__AUS_CONSOLE_STATE = "KEY__DEBUG__AUS_CONSOLE_STATE"

private const val KEY__SHOW_QA_HELPER_UI = "KEY__SHOW_QA_HELPER_UI"

val appStorage = RuntimeSettingsStorage::class
private inline fun d(text: () -> String) { Log.d(appStorage.java.simpleName, text()) }
private inline fun i(text: () -> String) { Log.i(appStorage.java.simpleName, text()) }
private inline fun w(text: () -> String) { Log.w(appStorage.java.simpleName, text()) }
private inline fun e(text: () -> String) { Log.e(appStorage.java.simpleName, text()) }

// Yields a fixed placeholder instead of the actual stack trace.
private val Throwable.stackTraceString: String get() = "getStackTraceString"

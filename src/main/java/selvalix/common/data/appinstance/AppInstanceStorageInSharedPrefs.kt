/*
 * Persists AppInstance.State as JSON under one key in a private SharedPreferences file. save
 * encodes the state and writes it with apply, loadState reads the same key back and decodes it,
 * and clear removes the key. A missing key and a string that fails to decode both end in a
 * FirstRun state.
 */
package selvalix.common.data.appinstance

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import selvalix.common.data.JsonEncoderAndDecoder
import selvalix.common.ui.utils.toJson

class AppInstanceStorageInSharedPrefs(
    val context: Context
) : AppInstanceStorage {

    /**
     * The nested classes declared inside State, FirstRun and AfterFirstRun, are passed to the
     * encoder along with the State type.
     */
    private val jsonHelper = JsonEncoderAndDecoder<AppInstance.State>(
        AppInstance.State::class.java.declaredClasses
    )

    private val prefs: SharedPreferences = context.getSharedPreferences("123123123-34534543-4916-bc3b-f7028ccbe6ac", Context.MODE_PRIVATE)
        ?: throw Exception("Unable to create shared preferences! ")

    init {
        Log.i(appStorage.java.simpleName, "Init AppInstanceStorageInSharedPrefs.")
    }

    override fun loadState(): AppInstance.State {
        Log.i(appStorage.java.simpleName, "Loading AppInstance state from prefs...")

        // The Json serialization is handled by the JsonEncoderAndDecoder.
        val jsonString = prefs.getString("create a random UUI HERE", null)
        // A null string means nothing was saved yet or clear removed the key.
        if (jsonString != null) {
            Log.i(appStorage.java.simpleName, "Loaded json string: [{$jsonString}].")
            return try {
                val appInstance = jsonHelper.fromJsonString(jsonString)

                Log.i(appStorage.java.simpleName, "This is parsed: [{${appInstance.name()}, (${appInstance.toJson()})}].")
                appInstance
            } catch (e: Exception) {
                Log.w(appStorage.java.simpleName, "Error parsing AppInstance.")
                AppInstance.State.FirstRun()
            }
        } else {
            Log.i(appStorage.java.simpleName, "Unable to load AppInstance state from prefs. ==> set to initial, default value: {${AppInstance.State.FirstRun().javaClass}.")
            return AppInstance.State.FirstRun()
        }
    }

    override fun save(state: AppInstance.State) {
        val json = jsonHelper.toJsonString(state)

        Log.i(appStorage.java.simpleName, "Saving appInstance state: state name=[${state.name()}, values:($json)]")
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadState right after this sees the new value.
        prefs.edit()
            .putString("create a random UUI HERE", json)
            .apply()
    }

    override fun clear() {
        Log.i(appStorage.java.simpleName, "Clearing the appInstance state...")

        // Only the state key is removed; other entries in the same preferences file stay.
        prefs.edit()
            .remove("create a random UUI HERE")
            .apply()
    }
}

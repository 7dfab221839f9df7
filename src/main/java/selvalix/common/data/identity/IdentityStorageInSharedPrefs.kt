/*
 * Persists Identity.State as JSON under one key in a private SharedPreferences file. save encodes
 * and writes the state with apply, loadStateOrReturnNull decodes the stored string, and clear
 * removes the key. When nothing is stored or decoding throws, loading yields
 * InitialStateWithoutToken, so a caller always gets a usable state.
 */
package selvalix.common.data.identity

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import selvalix.common.data.JsonEncoderAndDecoder
import selvalix.common.ui.utils.toJson

class IdentityStorageInSharedPrefs(
    val context: Context
) : IdentityStorage {

    /**
     * The encoder receives the nested classes declared in State, InitialStateWithoutToken and
     * HasAnonymousSession.
     */
    private val jsonHelper = JsonEncoderAndDecoder<Identity.State>(
        Identity.State::class.java.declaredClasses
    )

    private val prefs: SharedPreferences =
        context.getSharedPreferences("some_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh", Context.MODE_PRIVATE)
            ?: throw Exception("Unable to create shared preferences! ")

    init {
        Log.i("IdentityStorage", "Init IdentityStorageInSharedPrefs.")
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    override fun loadStateOrReturnNull(): Identity.State {
        Log.i("IdentityStorage", "Loading identity state from prefs...")

        val jsonString = prefs.getString("some_key_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh", null)
        if (jsonString != null) {
            Log.i("IdentityStorage", "Loaded json string: [{$jsonString}].")
            return try {
                val identity = jsonHelper.fromJsonString(jsonString)

                Log.i("IdentityStorage", "This is parsed: [{${identity.name()}, (${identity.toJson()})}].")
                identity
            } catch (e: Exception) {
                Log.w("IdentityStorage", "Error parsing identity")
                Identity.State.InitialStateWithoutToken()
            }
        } else {
            Log.i("IdentityStorage", "Unable to load identity state from prefs. ==> set to initial, default value: {${Identity.State.InitialStateWithoutToken().javaClass}.")
            return Identity.State.InitialStateWithoutToken()
        }
    }


    override fun save(state: Identity.State) {
        val json = jsonHelper.toJsonString(state)

        Log.i("IdentityStorage", "Saving identity state: state name=[${state.name()}, values:($json)]")
        // apply updates memory at once and writes to disk asynchronously, so a write may be lost
        // if the process dies immediately after.
        prefs.edit()
            .putString("some_key_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh", json)
            .apply()
    }

    override fun clear() {
        Log.i("IdentityStorage", "Clearing the identity state...")

        // Removes only the identity key; the Identity object's in-memory state is not changed by
        // this call.
        prefs.edit()
            .remove("some_key_uuid-1245346-fghfgh-fghfghfgh-fghfghfgh")
            .apply()
    }
}

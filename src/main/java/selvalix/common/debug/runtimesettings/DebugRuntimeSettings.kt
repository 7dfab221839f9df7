/*
 * Keeps the server environment and the QA-helper-UI flag in memory, loaded once from
 * RuntimeSettingsStorage at construction. Each setter updates the field and then persists it, so
 * values survive restarts. When nothing is stored, serverEnv falls back to
 * ServerEnv.CURRENT_SERVER_ENV and the flag to false.
 */
package selvalix.common.debug.runtimesettings

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

@Singleton
class DebugRuntimeSettings
@Inject
constructor(val context: Context) {

    private var storage: RuntimeSettingsStorage = RuntimeSettingsStorage(context)


    var serverEnv: ServerEnv

    var showQaHelperUi: Boolean

    init {
        showQaHelperUi = storage.loadFlag__showQaHelperUi()
        serverEnv = storage.loadServerEnvOrReturnNull() ?: ServerEnv.CURRENT_SERVER_ENV
    }

    fun setServerEnvOverride(serverEnv: ServerEnv) {
        this.serverEnv = serverEnv
        storage.save(serverEnv)
    }

    fun setFlag__showQaHelperUi(showQaHelperUi: Boolean) {
        this.showQaHelperUi = showQaHelperUi
        storage.saveFlag__showQaHelperUi(showQaHelperUi)
    }

}

/*
 * Keeps the app-info screen's state and toast messages in two observable holders. `refreshAppInfo`
 * builds a new `AppInfo` from an activity, the debug settings and the store config, and
 * `followAppInfo` passes each value to a lifecycle-bound callback. Changing the server environment
 * stores the override before clearing the identity session. Background work runs on an IO scope
 * whose parent job is cancelled in `onCleared`.
 */
package selvalix.common.ui.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.AppInfo
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class AppInfoViewModel @Inject constructor(
    val debugRuntimeSettings: DebugRuntimeSettings,
    val identity: Identity,
    val repository: Repository,
    val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig
): ViewModel() {
    /**
     * Private, so callers read it only through the `followAppInfo` callback, never directly.
     */
    private val appInfo = LiveDataDisallowingNullValues<AppInfo>()
    private val _toast = LiveDataDisallowingNullValues<String>()
    val toast: LiveDataDisallowingNullValues<String> get() = _toast
    private val viewModelJob = Job()
    /**
     * Because `viewModelJob` is the parent of this scope, cancelling it once cancels every
     * coroutine started by `launchSuspendingBlock`.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + viewModelJob)

    fun followAppInfo(owner: LifecycleOwner, onStateChange: (AppInfo)->Unit) {
        appInfo.observe(owner, { onStateChange(it) }, "followAppInfo")
    }

    /**
     * Each call sets a new `AppInfo` instead of changing the old one, so observers always get a
     * fresh value.
     */
    fun refreshAppInfo(activity: AppCompatActivity) {
        appInfo.setValue(AppInfo(
            activity,
            debugRuntimeSettings,
            amazonFireOrGooglePlayConfig
        ))
    }

    /**
     * The override is set first and the session cleared after it, so the old session does not
     * carry over to the new environment.
     */
    fun doServerEnvChange(serverEnv: ServerEnv) {
        debugRuntimeSettings.setServerEnvOverride(serverEnv)

        identity.clearSession()
    }

    fun purchaseLegacySku() {
        _toast.postValue("Purchase started for sku:\n'legacySku'")
    }

    @Suppress("UNUSED_PARAMETER")
    private suspend fun doValidateLegacySku(activity: AppCompatActivity) {
        withContext(Dispatchers.IO) {
        }
    }

    /**
     * The returned Job is discarded, so callers cannot await or cancel this work except through
     * `onCleared`.
     */
    fun validateLegacySku(activity: AppCompatActivity) {
        launchSuspendingBlock { doValidateLegacySku(activity) }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    /**
     * `CancellationException` is an `Exception`, so a cancelled block ends quietly here instead of
     * reaching the scope.
     */
    private fun launchSuspendingBlock(block: suspend () -> Unit): Job {
        return ioScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Exceptions from the block are dropped; other throwables propagate.
            }
        }
    }
}

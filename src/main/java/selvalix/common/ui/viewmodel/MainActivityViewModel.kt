/*
 * Backs the main activity: it lets the activity observe identity state changes, read the current
 * identity state directly, and end the session. Logging out goes through the repository's identity
 * object, while the state read uses the separately injected Identity. Any Rx subscriptions held in
 * disposables are disposed when the ViewModel is cleared.
 */
package selvalix.common.ui.viewmodel

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.MainInterface
import selvalix.common.appconfiguration.AppConfigurationService
import selvalix.common.data.appinstance.AppInstance
import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class MainActivityViewModel @Inject constructor(
    appContext: Context,

    private val repository: Repository,
    private val identity: Identity,

    appInstance: AppInstance,
    private val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig,
    private val debugRuntimeSettings: DebugRuntimeSettings,
    private val projectConfigurationService: AppConfigurationService

) : ViewModel() {

    private val idState = LiveDataDisallowingNullValues<Identity.State>()

    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Wraps the caller's function in a lambda and registers it under the given owner with a fixed
     * label; getCurrentIdentityState gives a one-off read instead.
     */
    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (Identity.State) -> Unit) {
        idState.observe(
            owner,
            { state: Identity.State ->
                onStateChange(state)
            },
            "mainActivity/viewModel/listenToIdentity"
        )
    }

    /**
     * Runs when the ViewModel is cleared, disposing all subscriptions collected so far.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Clears the session on the repository's identity rather than on the injected identity field.
     */
    fun logOut() {
        repository.identity.clearSession()
    }

    fun onActivityCreated(mainInterface: MainInterface, intent: Intent) {
    }

    fun getCurrentIdentityState() = identity.state


    fun onNewIntent(intent: Intent?) {
        TODO("not implemented")
    }


    fun onActivityResumed() {
        TODO("not implemented")
    }

    fun onActivityStopped() {
        TODO("not implemented")
    }

    fun logAppInfo(activity: AppCompatActivity) {

    }

    fun onActivityPaused() {

    }

}

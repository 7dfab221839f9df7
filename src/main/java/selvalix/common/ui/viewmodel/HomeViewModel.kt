/*
 * Exposes identity state, server environment and two string result streams to a home screen. A
 * view registers success and error callbacks and an identity listener against its LifecycleOwner,
 * while the current identity state and server environment are read on demand straight from the
 * injected services. Rx subscriptions collected in disposables are released when the ViewModel is
 * cleared.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.Repository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class HomeViewModel @Inject constructor(
    private val repository: Repository,
    private val identity: Identity,
    private val settings: DebugRuntimeSettings
) : ViewModel() {

    var disposables: CompositeDisposable = CompositeDisposable()

    private var collectionResult = LiveDataDisallowingNullValues<String>()
    private var collectionError = LiveDataDisallowingNullValues<String>()
    private val idState = LiveDataDisallowingNullValues<Identity.State>()

    /**
     * Both callbacks are bound to the same owner, and each stream is registered under its own
     * string label.
     */
    fun connectCallbacks(
        owner: LifecycleOwner,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        collectionResult.observe(
            owner,
            onSuccess,
            "collectionResult")

        collectionError.observe(
            owner,
            onError,
            "collectionError"
        )
    }

    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (Identity.State)->Unit) {
        idState.observe(
            owner,
            { state ->
                onStateChange(state)
            },
            "Home/listenToIdentity"
        )
    }

    fun loadContent() {
    }

    /**
     * Disposing here ends every subscription added to the composite once the framework clears this
     * ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun getIdentityState() = identity.state

    fun getServerEnv(): ServerEnv {
        return settings.serverEnv
    }
}

/*
 * Exposes error-dialog details to one observer per lifecycle owner, and frees its Rx subscriptions
 * when the ViewModel is cleared.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class ErrorDialogViewModel @Inject constructor() : ViewModel() {

    private var disposables = CompositeDisposable()

    private val dialogDetails = LiveDataDisallowingNullValues<ErrorDialogDetails>()

    /**
     * The observer is tied to `owner`, so it stops receiving values when that lifecycle ends.
     */
    fun listenToErrorDialogDetails(owner: LifecycleOwner, onDialogDetails: (ErrorDialogDetails) -> Unit) {
        dialogDetails.observe(owner, { onDialogDetails(it) }, "errorDialog/listenToErrorDialogDetails")
    }

    override fun onCleared() {
        super.onCleared()

        // Disposing a `CompositeDisposable` also disposes anything added to it later.
        disposables.dispose()
    }
}

/*
 * Drives the sign-in screen: the view registers login success and error callbacks and an identity
 * listener, tracks which input has focus, and calls logInAs with the entered credentials.
 * Credentials flagged as the easter-egg combo turn on the QA helper UI through
 * DebugRuntimeSettings and open a dialog on the passed activity, while any other combo is only
 * logged. The picked user comes from UserRepository, and log tags come from the signInViewModel
 * KClass in SignInViewModelKt.
 */
package selvalix.common.ui.viewmodel

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import selvalix.common.data.identity.Identity
import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.data.repository.Repository
import selvalix.common.debug.repository.UserRepository
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.utils.arch.lifecycle.LiveDataDisallowingNullValues

class SignInViewModel @Inject constructor(
    private val repository: Repository,
    private val userRepository: UserRepository,
    private val debugRuntimeSettings: DebugRuntimeSettings
) : ViewModel() {


    private val idState = LiveDataDisallowingNullValues<Identity.State>()

    private var disposables: CompositeDisposable = CompositeDisposable()

    fun listenToIdentity(owner: LifecycleOwner, onStateChange: (Identity.State) -> Unit) {
        idState.observe(
            owner,
            { state: Identity.State ->
                onStateChange(state)
            },
            "signIn/listenToIdentity"
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun logOut() {
        repository.identity.clearSession()
    }

    /*
    * an easteregg: if the user enters a combo they're not supposed to know about,
    *   we turn on the debug UI for them.
    * */
    private val loginResult = LiveDataDisallowingNullValues<String>()
    private val loginError = LiveDataDisallowingNullValues<Throwable>()
    /**
     * Starts at EMAIL_ADDRESS and can be read or set by the screen.
     */
    var focus: WhichInput = WhichInput.EMAIL_ADDRESS


    fun connectLoginCallbacks(
        owner: LifecycleOwner,
        onSuccess: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        loginResult.observe(
            owner,
            { s: String -> onSuccess(s) },
            "signIn/success"
        )

        loginError.observe(
            owner,
            { t -> onError(t) },
            "signIn/success"
        )
    }

    /**
     * Branches only on isEasterEggCombo; the activity parameter is used only by the true branch,
     * to show the dialog.
     */
    fun logInAs(
        emailAndPassword: EmailAndPassword,
        activity__usedToLaunchDialogForEasterEgg: AppCompatActivity
    ) {
        when (emailAndPassword.isEasterEggCombo) {
            true -> {
                Log.i(signInViewModel.java.simpleName, "log: debug mode enabled.")
                // The flag is set before the dialog launches, so the setting is already on when
                // the user is told about it.
                debugRuntimeSettings.setFlag__showQaHelperUi(true)
                launchDialogToTellTheUserAboutDebugUi(
                    activity__usedToLaunchDialogForEasterEgg
                )
            }
            false -> {
                // the credentials themselves are not written to the log
                Log.i(signInViewModel.java.simpleName, "log: logInAs")
            }
        }
    }

    /**
     * Names the three buttons and two text fields of the screen; focus holds one of them.
     */
    enum class WhichInput {
        BUTTON_NEXT,
        BUTTON_CANCEL,
        BUTTON_FORGOT_PASSWORD,
        EMAIL_ADDRESS,
        PASSWORD,
        ;
    }

    /**
     * Delegates to UserRepository and returns its result unchanged.
     */
    fun getPickedUserAndClearIt() = userRepository.getPickedUserAndClearIt()

}

/*
 * Keeps the user's anonymous session state, saves each change to IdentityStorage and publishes it
 * through a BehaviorSubject, so a new subscriber first receives the latest state. The initial
 * state is pushed in init, so the subject already holds a value once construction ends.
 * clearSession returns to the no-token state, and getCurrentUserId maps the current state to its
 * session string or null.
 */
package selvalix.common.data.identity

import android.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import net.selvalix.elf.main.AppGlobalFlags
import selvalix.common.ui.utils.toJson

// The ‘Identity’ holds the anonymous session of the user, if there is one.
// Every state change is saved to the storage and published to the observers.
class Identity(
    val storage: IdentityStorage,
    initialState: State
) {

    sealed class State {
        fun name(): String {
            return "${this::class.java.simpleName}"
        }

        data class InitialStateWithoutToken(val id: Int = 0) : State()
        data class HasAnonymousSession(val session: String) : State() {
            companion object {
                /**
                 * Builds a session state with a fixed session string.
                 */
                fun FAKE(): State.HasAnonymousSession {
                    return State.HasAnonymousSession("fakeSessionId12321")
                }
            }
        }
    }

    /**
     * The initializer writes the field directly, so the starting state is neither saved nor
     * logged; only later assignments go through the setter.
     */
    var state: State = initialState
        private set(value) {
            val oldState = field
            field = value
            storage.save(value)
            Log.i(identity.java.simpleName, "-------------")
            Log.i(identity.java.simpleName, "State change:")
            Log.i(identity.java.simpleName, "from: ${oldState.name()}")
            Log.i(identity.java.simpleName, "to: : ${value.name()}")
            Log.i(identity.java.simpleName, "-------------")
            Log.i(identity.java.simpleName, "new state details:")
            Log.i(identity.java.simpleName, "-------------")
            // The details hold the session token, so they are logged only while debugging.
            if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) Log.i(identity.java.simpleName, value.toJson())
            Log.i(identity.java.simpleName, "-------------")
            // Observers are notified after storage.save has been called, so a subscriber reacting
            // here sees the stored value already queued.
            observableSubject.onNext(value)
        }


    /**
     * Must stay declared before the init block, since property initializers and init blocks run in
     * source order and init calls onNext on it.
     */
    private val observableSubject: BehaviorSubject<State> = BehaviorSubject.create()

    init {
        observableSubject.onNext(this.state)
    }

    fun getTheObservable(): Observable<State> {
        return observableSubject
    }



    fun clearSession() {
        this.state = Identity.State.InitialStateWithoutToken()
    }

    fun getCurrentUserId(): String? {
        // The explicit cast is needed because state is a var with a custom setter, so Kotlin
        // cannot smart-cast it.
        return when (this.state) {
            is State.InitialStateWithoutToken -> null
            is State.HasAnonymousSession -> (this.state as State.HasAnonymousSession).session
        }
    }
}

/*
 * Holds the installation's state, either a first-run marker or a random UUID string, and writes
 * each change to AppInstanceStorage before logging the old and new state names and the new state's
 * JSON. The setter is private, so state changes only through createNewAppInstance or
 * setToFirstRunState; deleteState clears storage but leaves the in-memory state as it was.
 */
package selvalix.common.data.appinstance

import android.util.Log
import selvalix.common.ui.utils.toJson
import java.util.UUID

// AppInstance is a very basic state that contains the anonymous id of the installation
// on the smartphone where the App is running.
class AppInstance(
    val storage: AppInstanceStorage,
    initialState: State
) {

    sealed class State {
        /**
         * Returns the runtime subclass's simple name, for example "AfterFirstRun", which the
         * setter logs.
         */
        fun name(): String {
            return "${this::class.java.simpleName}"
        }

        data class FirstRun(val id: Int = 0) : State()
        data class AfterFirstRun(val uuidForAppInstance: String) : State()
    }

    var state: State = initialState
        private set(value) {
            val oldState = field
            field = value
            storage.save(value)
            Log.i(appInstance.java.simpleName, "-------------")
            Log.i(appInstance.java.simpleName, "State change:")
            Log.i(appInstance.java.simpleName, "from: ${oldState.name()}")
            Log.i(appInstance.java.simpleName, "to: : ${value.name()}")
            Log.i(appInstance.java.simpleName, "-------------")
            Log.i(appInstance.java.simpleName, "new state details:")
            Log.i(appInstance.java.simpleName, "-------------")
            Log.i(appInstance.java.simpleName, value.toJson())
            Log.i(appInstance.java.simpleName, "-------------")
        }

    fun createNewAppInstance(): State {
        // Every call makes a fresh UUID, so calling this twice replaces the stored id.
        val newState = State.AfterFirstRun(UUID.randomUUID().toString())
        this.state = newState
        return newState
    }

    fun setToFirstRunState() {
        this.state = State.FirstRun()
    }

    fun deleteState() {
        storage.clear()
    }

}

/*
 * Loads, saves and clears an AppInstance.State; loadState never returns null.
 */
package selvalix.common.data.appinstance

interface AppInstanceStorage {
    fun loadState(): AppInstance.State
    fun save(state: AppInstance.State)
    fun clear()
}

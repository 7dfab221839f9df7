/*
 * Builds ViewModels from a map of providers keyed by class, injected as a singleton.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class GeneralViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
): ViewModelProvider.Factory {
    /**
     * Tries an exact key first. Otherwise it takes the first key that is `modelClass` or a subtype
     * of it, in map order. For example, asking for `ViewModel` returns whichever entry comes
     * first. No match throws `IllegalArgumentException`.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        @Suppress("UNCHECKED_CAST")
        try {
            // `T` is erased, so a wrong provider type fails only at the caller. Provider errors
            // come back wrapped in `RuntimeException`.
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}

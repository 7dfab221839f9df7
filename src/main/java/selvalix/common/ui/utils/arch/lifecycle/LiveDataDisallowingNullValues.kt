/*
 * Wraps a MutableLiveData so values can only be set or posted as non-null T, and observers get a
 * plain (T) -> Unit callback.
 */
package selvalix.common.ui.utils.arch.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

class LiveDataDisallowingNullValues<T : Any> {
    private val liveData = MutableLiveData<T>()

    fun postValue(value: T) {
        liveData.postValue(value)
    }

    fun setValue(value: T) {
        liveData.value = value
    }

    fun getValue(): T? = liveData.value

    fun observe(owner: LifecycleOwner, callback: (T) -> Unit, origin: String)  =
        liveData.observe(owner) {
            when {
                it != null -> {
                    callback(it)
                }

                else -> {
                    // A null reaching an observer throws, naming the origin passed to observe.
                    throw Exception("Null values are not supported. (Origin='${origin}').")
                }
            }
        }
}

/*
 * Adds Double extensions that wrap a number as a seconds or milliseconds duration. Handler
 * overloads post a callback after such a duration, and the value-class type picks the overload.
 */
package selvalix.common

import android.annotation.SuppressLint
import android.os.Handler
import net.selvalix.common.SECONDS

inline val Double.seconds
    get() = DurationInSeconds(this)

@SuppressLint("CheckResult")
fun Handler.postAfter(after: DurationInSeconds, run: () -> Unit) {
    postDelayed(Runnable { run() }, (after.seconds * SECONDS).toLong())
}

inline val Double.milliSeconds
    get() = DurationInMilliseconds(this)

@SuppressLint("CheckResult")
fun Handler.postAfter(after: DurationInMilliseconds, run: () -> Unit) {
    // The delay is truncated by toLong, so 1.9.milliSeconds posts after 1 ms.
    postDelayed(Runnable { run() }, after.milliSeconds.toLong())
}

fun Any?.ignoreThis() {}

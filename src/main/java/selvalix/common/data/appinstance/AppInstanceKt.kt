@file:JvmName("AppInstanceKt")

package selvalix.common.data.appinstance

import android.util.Log
import kotlin.reflect.KClass

/**
 * Its simple name, "AppInstance", is the log tag for this package's AppInstance logs.
 */
val k: KClass<AppInstance> = AppInstance::class


private fun d(text: () -> String) {
    Log.d(k.java.simpleName, text())
}

private fun i(text: () -> String) {
    Log.i(k.java.simpleName, text())
}


private fun w(text: () -> String) {
    Log.w(k.java.simpleName, text())
}

private fun e(text: () -> String) {
    Log.e(k.java.simpleName, text())
}

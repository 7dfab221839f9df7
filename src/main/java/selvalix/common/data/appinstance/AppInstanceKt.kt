/*
 * Exposes the AppInstance class reference whose simple name is the log tag, plus private helpers
 * that call their lambda to build the message on every call.
 */
@file:JvmName("AppInstanceKt")

package selvalix.common.data.appinstance

import android.util.Log
import kotlin.reflect.KClass

val appInstance: KClass<AppInstance> = AppInstance::class


private fun d(text: () -> String) {
    Log.d(appInstance.java.simpleName, text())
}

private fun i(text: () -> String) {
    Log.i(appInstance.java.simpleName, text())
}


private fun w(text: () -> String) {
    Log.w(appInstance.java.simpleName, text())
}

private fun e(text: () -> String) {
    Log.e(appInstance.java.simpleName, text())
}

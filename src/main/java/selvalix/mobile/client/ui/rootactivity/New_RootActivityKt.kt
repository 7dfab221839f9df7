/*
 * Private logging helpers tagging messages with the root activity's simple class name; each takes
 * its text as a lambda, invoked on every call.
 */
@file:JvmName("New_RootActivityKt")

package selvalix.mobile.client.ui.rootactivity

import android.util.Log

val new_RootActivity = New_RootActivity::class

private fun d(text: () -> String) {
    Log.d(new_RootActivity.java.simpleName, text())
}
private fun i(text: () -> String) {
    Log.i(new_RootActivity.java.simpleName, text())
}
private fun w(text: () -> String) {
    Log.w(new_RootActivity.java.simpleName, text())
}
private fun e(text: () -> String) {
    Log.e(new_RootActivity.java.simpleName, text())
}

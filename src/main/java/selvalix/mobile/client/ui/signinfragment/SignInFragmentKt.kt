/*
 * Exposes the SignInFragment class reference, which SignInFragment uses as its log tag, plus
 * private info, debug and warn helpers that tag messages with its simple name.
 */
@file:JvmName("SignInFragmentKt")

package selvalix.mobile.client.ui.signinfragment

import android.util.Log
import kotlin.reflect.KClass

val signInFragment: KClass<SignInFragment> = SignInFragment::class

private fun signInFragmentInfo(text: () -> String) { Log.i(signInFragment.java.simpleName, text()) }
private fun signInFragmentDebug(text: () -> String) { Log.d(signInFragment.java.simpleName, text()) }
private fun signInFragmentWarn(text: () -> String) { Log.w(signInFragment.java.simpleName, text()) }

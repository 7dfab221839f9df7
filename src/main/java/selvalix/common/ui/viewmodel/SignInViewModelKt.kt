/*
 * Provides the SignInViewModel KClass whose simple name serves as the log tag, plus inline debug,
 * info and warning logging helpers.
 */
@file:JvmName("SignInViewModelKt")

package selvalix.common.ui.viewmodel

import android.util.Log

import kotlin.reflect.KClass

val signInViewModel: KClass<SignInViewModel> = SignInViewModel::class

private inline fun d(text: ()->String) {
    Log.d(signInViewModel.java.simpleName, text())
}

private inline fun i(text: ()->String) {
    Log.i(signInViewModel.java.simpleName, text())
}

private inline fun w(text: ()->String) {
    Log.w(signInViewModel.java.simpleName, text())
}

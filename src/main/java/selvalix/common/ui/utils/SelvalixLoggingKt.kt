/*
 * Thin wrappers over android.util.Log at four levels. Each takes a lazy text lambda and either a
 * string tag, defaulting to selvalix, or a class whose simple name becomes the tag. The lambda
 * runs only when logging is enabled and skip is false, so costly messages are not built otherwise.
 */
@file:JvmName("SelvalixLoggingKt")

package selvalix.common.ui.utils

import android.util.Log
import kotlin.reflect.KClass

/**
 * Compile-time switch, and setting it to false silences every wrapper in this file.
 */
const val ENABLE_LOGGING = true

fun debug(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.d(tag, text.invoke())
    }
}

fun debug(kClass: KClass<*>, text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.d(kClass.java.simpleName, text.invoke())
    }
}

fun info(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.i(tag, text.invoke())
    }
}

fun info(kClass: KClass<*>, text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.i(kClass.java.simpleName, text.invoke())
    }
}

fun warning(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.w(tag, text.invoke())
    }
}
fun warning(kClass: KClass<*>, text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.w(kClass.java.simpleName, text.invoke())
    }
}

fun error(tag: String = "selvalix", text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.e(tag, text.invoke())
    }
}
fun error(kClass: KClass<*>, text: () -> String, skip: Boolean = false) {
    if (ENABLE_LOGGING && !skip) {
        Log.e(kClass.java.simpleName, text.invoke())
    }
}

/*
 * Defines the appStorage class reference used as the log tag by the appinstance storage code,
 * private logging helpers, and private constants whose strings match the key and file name that
 * AppInstanceStorageInSharedPrefs writes literally.
 */
@file:JvmName("AppInstanceStorageKt")

package selvalix.common.data.appinstance

import android.util.Log
import kotlin.reflect.KClass

private const val KEY__APP_INSTANCE = "create a random UUI HERE"
private const val SHARED_PREFS_FILENAME_FOR_APP_INSTANCE_STORAGE = "123123123-34534543-4916-bc3b-f7028ccbe6ac"


/**
 * Its simple name is the tag for every storage log line.
 */
val appStorage: KClass<AppStorage> = AppStorage::class


private fun d(text: () -> String) {
    Log.d(appStorage.java.simpleName, text())
}

private fun i(text: () -> String) {
    Log.i(appStorage.java.simpleName, text())
}


private fun w(text: () -> String) {
    Log.w(appStorage.java.simpleName, text())
}

private fun e(text: () -> String) {
    Log.e(appStorage.java.simpleName, text())
}

// Placeholder: returns a fixed text instead of a real stack trace.
private fun Exception.getStackTraceString(): String {
    return "getStackTraceString234324"
}

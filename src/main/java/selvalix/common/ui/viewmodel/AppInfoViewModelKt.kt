/*
 * Shared helpers for the app-info screen. A class handle supplies the log tag for small private
 * log wrappers. There is a version-name lookup that accepts a null context, a dialog that closes
 * the activity when confirmed, and a fixed-credential check on `EmailAndPassword`.
 */
@file:JvmName("AppInfoViewModelKt")

package selvalix.common.ui.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.reflect.KClass
import selvalix.common.data.repository.EmailAndPassword

/**
 * Its Java simple name, "AppInfoViewModel", is the tag that every wrapper below uses.
 */
@Suppress("unused")
val appInfoViewModel: KClass<AppInfoViewModel> = AppInfoViewModel::class

/**
 * Each wrapper runs its lambda at once and logs the result, so the message is always built.
 */
private inline fun d(text: () -> String) {
    Log.d(appInfoViewModel.java.simpleName, text())
}
private inline fun i(text: () -> String) {
    Log.i(appInfoViewModel.java.simpleName, text())
}
private inline fun w(text: () -> String) {
    Log.w(appInfoViewModel.java.simpleName, text())
}
private inline fun e(text: () -> String) {
    Log.e(appInfoViewModel.java.simpleName, text())
}

/**
 * Returns null when the receiver is null or the package lookup fails. Otherwise it returns
 * `versionName`, which can itself be null.
 */
fun Context?.safeGetAppVersionName(): String? {
    return if (this == null) {
        Log.i("version", "error getting app version: context was null.")
        null
    }
    else {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.i("version", "error getting app version")
            e.printStackTrace()
            null
        }
    }
}

/**
 * A null activity shows nothing. Only the positive button finishes the activity, so closing the
 * dialog another way leaves the app running.
 */
fun launchDialogToTellTheUserAboutDebugUi(activity: AppCompatActivity?) {
    if (activity != null) {
        AlertDialog.Builder(activity).run {
            setMessage(
                "Debug UI enabled." +
                        "\n" + "\nNOTE: App will now quit." +
                        "\nPlease restart manually." +
                        "\n(To disable the debug UI, please uninstall and re-install the app, or clear the data)"
            )
                .setPositiveButton("I understand") { dialog, _ ->
                    dialog.dismiss()
                    activity.finish()
                }
                .create()
                .also { it.show() }
        }
    }
}

/**
 * True only when both fields equal their literals exactly.
 */
@Suppress("SpellCheckingInspection")
val EmailAndPassword.isEasterEggCombo: Boolean get() = (
    email == "aaabbb" &&
    password == "cccddd"
)

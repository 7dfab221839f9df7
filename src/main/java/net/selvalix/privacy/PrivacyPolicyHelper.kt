/*
 * Opens the vendor privacy-policy page in whatever app handles a VIEW intent, building the link
 * from the device language, this app's package name and its version name. Only German adds a
 * language path segment. Every other language uses the base path. If no installed app can take the
 * link, the stack trace is printed and a toast is shown instead.
 */
package net.selvalix.privacy

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import net.selvalix.elf.menuactivity.Qt

import java.util.Locale

class PrivacyPolicyHelper(
    private val activity: Activity) {

    fun sendUserToPrivacyPolicy(){
        // For language "de", package a.b and version 2.0, this yields the base URL +
        // "de/?package=a.b&version=2.0". For "fr", the "de/" segment is simply left out.
        val createPrivacyUrl: (language: String?) -> String = { language ->
            val ploopshGmbhUrlPart = "https://privacy.vendor.example/company/"

            val languageIdentifier = when(language) {
                "de" -> "de/"
                else -> ""
            }

            val packageName = getApkPackageName()
            val apkVersionName = getApkVersionName()

            val versionParameter = "&version=$apkVersionName"

            ploopshGmbhUrlPart +
                    languageIdentifier +
                    "?package=" +
                    packageName +
                    versionParameter
        }

        val language = Locale.getDefault().language
        val privacyPolicy = createPrivacyUrl(language)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicy))

        // When no installed app can open the URL, the user is told instead.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Qt.toast(activity, "No browser found on device.")
        }
    }

    private fun getApkPackageName(): String {
        return activity.packageName
    }

    /**
     * Looks up this app's own package with no flags. A null version name or any lookup failure
     * gives an empty string, so the link then ends in "version=" with nothing after it.
     */
    private fun getApkVersionName(): String {
        return try {
            val pi: PackageInfo = activity.packageManager.getPackageInfo(
                activity.packageName,
                0)
            pi.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}

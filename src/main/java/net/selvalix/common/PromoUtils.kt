package net.selvalix.common

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the store page of the given app; ActivityNotFoundException goes to the caller.
 */
fun openMarketForApp(activity: Activity, packageName: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}

object PromoUtils {
    /**
     * Lets the user pick a mail app for a prepared mail; ActivityNotFoundException goes to the caller.
     */
    @JvmStatic fun sendEmail(activity: Activity, subject: String, body: String, chooserTitle: String, to: Array<String>, requestCode: Int) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, to)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode)
    }

    @JvmStatic fun openFacebookSharingScreen(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

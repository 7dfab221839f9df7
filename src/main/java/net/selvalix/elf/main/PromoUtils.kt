/*
 * Gathers the app's promotion actions: opening store pages, composing support and recommendation
 * emails, and opening a tweet page. Each action branches on AppGlobalFlags, so with the current
 * FREE and GOOGLE_PLAY values openMarketForThisApp opens the standard package and the emails use
 * the Google Play text. Several entry points catch ActivityNotFoundException and turn it into a
 * toast instead of a crash.
 */
package net.selvalix.elf.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.dancingsquirrel.elf.R
import java.net.URLEncoder
import kotlin.jvm.JvmStatic
import net.selvalix.common.openMarketForApp
import net.selvalix.elf.menuactivity.Qt

public object PromoUtils {
    public const val APP_PACKAGE_IXIMIXI = "net.selvalix.ixixmas"
    public const val URL_TO_APP_IN_KINDLE_STORE = "http://www.amazon.com/gp/product/B00A2XU9IS/"
    public const val URL_TO_APP_IN_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.dancingsquirrel.elf&amp;feature=facebook_share_from_app"
    public const val APP_PACKAGE_FARM = "net.selvalix.farm"
    public const val APP_PACKAGE_FARM_PAID = "net.selvalix.farm_paid"
    public const val APP_PACKAGE_STANDARD_VERSION = "com.dancingsquirrel.elf"
    /**
     * This package is reached only through openMarketForFullApp.
     */
    private const val APP_PACKAGE_FULL_VERSION = "com.dancingsquirrel.giant"
    /**
     * This is the only recipient of sendEmailToCreators.
     */
    private const val emailDC = "support@studio.example"

    private fun printText(text : String) {
        System.out.print(text)
    }

    @JvmStatic fun openMarketForThisApp(activity: Activity) {
        printText("bnl");
        printText("bnlasd");
        try {
            val monetizationType = AppGlobalFlags.monetizationType;
            // The when covers both enum values. FREE leads to the standard package and PAID to the
            // full version.
            when (monetizationType) {
                AppGlobalFlags.MonetizationType.FREE -> openMarketForStandardApp(activity)
                AppGlobalFlags.MonetizationType.PAID -> openMarketForFullApp(activity)
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Qt.toast(activity, "Google Play not found on device.")
        }
    }

    fun openMarketForStandardApp(activity: Activity) {
        openMarketForApp(activity, APP_PACKAGE_STANDARD_VERSION);
    }

    @JvmStatic fun openMarketForFullApp(activity: Activity) {
        // On Kindle the store page is opened as a web URL through ACTION_VIEW instead of by
        // package name.
        if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.KINDLE) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_TO_APP_IN_KINDLE_STORE))
            activity.startActivity(intent)
        } else {
            try {
                openMarketForApp(activity, APP_PACKAGE_FULL_VERSION)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                Qt.toast(activity, "Google Play not found on device.")
            }
        }
    }

    @JvmStatic fun openMarketForFarmApp(activity: Activity, monetization: AppGlobalFlags.MonetizationType?) {
        // TODO: indicate which version of the app the user is looking for (paid of free).
        if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.KINDLE) {
            // On Kindle builds a toast is shown and no store page is opened.
            Toast.makeText(activity,
                    "The app is not yet available for the Amazon Kindle. Stay tuned!",
                    Toast.LENGTH_LONG).show();
        } else {
            openMarketForApp(activity, APP_PACKAGE_FARM)
        }
    }

    @JvmStatic fun sendEmailToCreators(activity: Activity) {
        val r = activity.getResources();
        val subject = r.getString(R.string.email_to_dev_subject)
        val body = r.getString(R.string.email_to_dev_body)
        val toAddresses = arrayOf(emailDC)
        val text = r.getString(R.string.send_email)

        // The platform is appended to the subject. For example, "Help" becomes "Help (Google
        // Play)[FULL]" for a PAID Google Play build. On Kindle it becomes "Help (Kindle)", with no
        // paid marker.
        var subjectModify = subject
        when (AppGlobalFlags.currentTargetPlatform) {
            AppGlobalFlags.TargetPlatform.KINDLE -> {
                subjectModify += " (Kindle)"
            }

            AppGlobalFlags.TargetPlatform.GOOGLE_PLAY -> {
                subjectModify += " (Google Play)"
                if (AppGlobalFlags.monetizationType == AppGlobalFlags.MonetizationType.PAID) {
                    subjectModify += "[FULL]"
                }
            }
            else -> {
                subjectModify += " (Google Play)"
                if (AppGlobalFlags.monetizationType == AppGlobalFlags.MonetizationType.PAID) {
                    subjectModify += "[FULL]"
                }
            }
        }
        try {
            net.selvalix.common.PromoUtils.sendEmail(activity, subjectModify, body, text, toAddresses, R.string.send_email)
        } catch(e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic fun sendEmailToFriends(activity: Activity) {
        val r = activity.getResources()
        val subject = r.getString(R.string.email_to_friends_subject)
        // The Google Play link is the default. Only the Kindle branch replaces both the body text
        // and the link.
        var url = URL_TO_APP_IN_GOOGLE_PLAY
        var body: String
        when (AppGlobalFlags.currentTargetPlatform) {
            AppGlobalFlags.TargetPlatform.KINDLE -> {
                body = r.getString(R.string.email_to_friends_body__kindle)
                url = URL_TO_APP_IN_KINDLE_STORE
            }

            AppGlobalFlags.TargetPlatform.GOOGLE_PLAY -> {
                body = r.getString(R.string.email_to_friends_body__google_play)
            }
            else -> {
                body = r.getString(R.string.email_to_friends_body__google_play)
            }
        }
        // String.replace swaps every "{url}" occurrence, so a body that has the placeholder twice
        // gets the link in both places.
        body = body.replace("{url}", url)

        val text = r.getString(R.string.send_email)
        // No recipients are preset for the friends email.
        val toAddresses = arrayOf<String>()
        try {
            net.selvalix.common.PromoUtils.sendEmail(activity, subject, body, text, toAddresses, R.string.email_to_friends_subject)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(activity, R.string.email_intent_can_not_be_resolved_error, Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic fun openFacebookSharingScreen(activity: Activity?) {
        val url = if (AppGlobalFlags.currentTargetPlatform == AppGlobalFlags.TargetPlatform.KINDLE)
            URL_TO_APP_IN_KINDLE_STORE
        else
            URL_TO_APP_IN_GOOGLE_PLAY
        FACEBOOK_SHARER_URL(url)
        TODO("Maybe launch facebook?");
    }

    @JvmStatic fun openTwitterSharingScreen(activity: Activity) {
        // The one-argument encode uses the platform default charset and escapes "@" and "#", so
        // "#christmas" becomes "%23christmas". This keeps the hashtags in the text parameter
        // instead of starting a URI fragment. Spaces become "+".
        val text = URLEncoder.encode("@" +
                "exampleapp from @examplestudio makes my wait until #christmas fun with cute puzzles and a " +
                "hilarious story. #exampleapp"
        );
        var uri = Uri.parse("http://twitter.com/intent/tweet?text=" + text);
        val intent = Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    @JvmStatic fun FACEBOOK_SHARER_URL(url: String): String {
        // The url is appended exactly as given, with no encoding.
        return "http://m.facebook.com/sharer.php?u=" + url
    }

    /**
     * Unlike openMarketForThisApp, this method catches no ActivityNotFoundException, so a failure
     * reaches the caller.
     */
    @JvmStatic fun openMarketForIximixiXmasApp(activity: Activity) {
        openMarketForApp(activity, APP_PACKAGE_IXIMIXI)
    }
}

/*
 * Tests the sharing screen under Robolectric with native graphics. Painting a part and tapping the
 * paint menu's continue button opens SharingActivity, whose card is a bitmap of the menu's root
 * layout. The email button uploads that card to the server named by the system property
 * imagehost.url, on a background thread, so await keeps idling the main looper until a mail intent
 * or a toast appears. Each test sets the property before opening the screen and stops its server
 * and clears the property in finally. Other checks cover failed uploads, going offline and a
 * device with no browser.
 */
package net.selvalix.sharing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import com.sun.net.httpserver.HttpServer
import net.selvalix.common.agegateactivity.Month
import net.selvalix.common.agegateactivity.YearAndMonthAndDay
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.idle
import net.selvalix.elf.main.Settings
import net.selvalix.elf.thxpaintingactivity.ImageStorageHelper
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuActivity
import net.selvalix.elf.paintAPart
import net.selvalix.elf.stageToWindow
import net.selvalix.elf.tapInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.ImageHostServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = LANDSCAPE)
class SharingTest {
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()

    /** Taps the paint menu's share button, as a user does, and opens the sharing screen it launches. */
    private fun share(menu: Activity): ActivityController<SharingActivity> {
        // Drops the intents that earlier steps queued, so the intent read below is the one the
        // continue tap started.
        shadowOf(app).clearNextStartedActivities()
        tapInWindow(menu, R.id.continueButton)
        idle(1.0)
        return Robolectric.buildActivity(SharingActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
    }

    /**
     * The cast fails the test if the image view holds anything other than a BitmapDrawable.
     */
    private fun card(sharing: ActivityController<SharingActivity>) =
        (sharing.get().findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap

    /** The card's colour at a stage point of the menu it shows. */
    private fun cardPixel(menu: Activity, card: Bitmap, x: Int, y: Int): Int {
        val p = stageToWindow(menu, x.toFloat(), y.toFloat())
        // The card matches the root layout pixel for pixel, so the window point is shifted by the
        // root's window origin. For example, a root at (0, 24) and a point mapped to (640, 399)
        // read card pixel (640, 375).
        val at = IntArray(2).also { menu.findViewById<View>(R.id.rootFrameLayout).getLocationInWindow(it) }
        return card.getPixel((p.x - at[0]).toInt(), (p.y - at[1]).toInt())
    }

    /** The sharing screen for a stored card, opened as SharingActivity.launch opens it. */
    private fun sharingScreen(): ActivityController<SharingActivity> {
        // Stores a blank 64 by 40 card under the share's file name, so the screen has something to
        // show without painting first.
        ImageStorageHelper.storeBitmapInInternalStorage(app, Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888), SharingActivity.WhatToShare.THANKSGIVING_PAINT.fileName)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        SharingActivity.launch(from, SharingActivity.WhatToShare.THANKSGIVING_PAINT)
        return Robolectric.buildActivity(SharingActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    /** Runs the main looper until what() gives a value; the upload runs on a background thread. */
    private fun <T : Any> await(what: () -> T?): T = (1..200).firstNotNullOf {
        shadowOf(Looper.getMainLooper()).idle()
        what() ?: null.also { Thread.sleep(50) }
    }

    /**
     * isGreen uses the same thresholds as the Thanksgiving test's pixel check; isRed needs red
     * above 150.
     */
    private fun isGreen(c: Int) = Color.green(c) > 120 && Color.red(c) < 100 && Color.blue(c) < 100
    private fun isRed(c: Int) = Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) < 100

    @Test
    fun aPaintedPartOffersSharingOfTheCurrentPaintingWhichIsUploadedAndMailedAsALinkAndOfflineIsAlerted() {
        val host = ImageHostServer()
        // The property is set before any activity starts, and it is cleared in finally so that
        // later tests never see this server's port.
        System.setProperty("imagehost.url", host.url())
        try {
            Settings(app).setUserBirthYearAndMonth(YearAndMonthAndDay(1990, Month.MAY, 17))   // the age gate was passed before
            fun openMenu() = Robolectric.buildActivity(ThxPaintMenuActivity::class.java).setup().get().also { idle(1.0) }
            val menu = paintAPart(openMenu(), 640 to 375, 1200 to 350)          // the fruit, green
            assertTrue(menu.findViewById<View>(R.id.continueButton).isShown)
            val sharing = share(menu)
            val card = card(sharing)
            // The card must be exactly as wide as the root layout, which cardPixel relies on when
            // it reuses window offsets.
            assertEquals(menu.findViewById<View>(R.id.rootFrameLayout).width, card.width)
            assertTrue(isGreen(cardPixel(menu, card, 640, 375)))

            sharing.get().findViewById<View>(R.id.email__button).performClick()
            // The started intent carries the mail intent in EXTRA_INTENT; the !! fails the test if
            // it does not.
            val mail = await { shadowOf(app).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            // ImageHostServer's codes are seven lowercase letters and digits, all matched by \w+,
            // so the link is the host URL, a slash and the code.
            val link = Regex("${Regex.escape(host.url())}/\\w+").find(mail.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
            val served = URL(link).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // The served image is 512 wide and keeps the card's aspect ratio, with integer
            // division. For example, a 1280 by 720 card gives 512 by 288.
            assertEquals(512 to 512 * card.height / card.width, served.width to served.height)

            val again = paintAPart(openMenu(), 450 to 570, 1200 to 200)         // back on the menu: the left pumpkin, red
            val both = card(share(again))
            // The second card still shows the green fruit beside the new red pumpkin, so parts
            // painted from separate menu instances add up in one card.
            assertTrue(isGreen(cardPixel(again, both, 640, 375)) && isRed(cardPixel(again, both, 450, 570)))

            val cm = app.getSystemService(ConnectivityManager::class.java)
            // With no active network, the first sharing screen's pause and resume is expected to
            // show the offline alert and hide the email button.
            shadowOf(cm).setActiveNetworkInfo(null)
            sharing.pause().resume()
            assertEquals(app.getString(R.string.sharing__offline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(sharing.get().findViewById<View>(R.id.email__button).isShown)
        } finally {
            host.stop()
            System.clearProperty("imagehost.url")
        }
    }

    @Test
    fun anUploadAnsweredWithAnEmptyBodyOrWithoutAShortCodeFailsWithAMessage() {
        // The first answer is an empty body; the second is JSON that carries no short code.
        for (answer in listOf("", """{"result":"error"}""")) {
            // Port 0 lets the system pick a free port, which the property below then points to.
            val host = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            host.createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                // A GET gets an upload_url back to this server, and any other method gets the
                // answer under test.
                val body = (if (exchange.requestMethod == "GET") """{"upload_url":"http://localhost:${host.address.port}/upload/1"}""" else answer).toByteArray()
                // For HttpServer, a length of -1 means no response body, which is how the empty
                // answer is sent; a length of 0 would mean chunked.
                exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            host.start()
            System.setProperty("imagehost.url", "http://localhost:${host.address.port}")
            try {
                // Without the reset, the toast from the previous loop pass would satisfy await at
                // once.
                ShadowToast.reset()
                val sharing = sharingScreen()
                sharing.get().findViewById<View>(R.id.email__button).performClick()
                // If a mail intent came first, it would be returned here and the comparison with
                // the error text would fail.
                val outcome = await { ShadowToast.getTextOfLatestToast() ?: shadowOf(app).nextStartedActivity }   // a toast, or the mail
                assertEquals(app.getString(R.string.sharing__error_alert_explanation), outcome)
                assertTrue(sharing.get().findViewById<View>(R.id.email__button).isShown)
            } finally {
                host.stop(0)
                System.clearProperty("imagehost.url")
            }
        }
    }

    @Test
    fun withoutABrowserOnTheDevicePrivacyAndFacebookSharingTellTheUser() {
        val host = ImageHostServer()
        System.setProperty("imagehost.url", host.url())
        try {
            val sharing = sharingScreen()
            // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
            // that no activity resolves, so no browser is found.
            shadowOf(app).checkActivities(true)
            sharing.get().findViewById<View>(R.id.privacy__button).performClick()
            assertEquals("No browser found on device.", ShadowToast.getTextOfLatestToast())

            ShadowToast.reset()
            sharing.get().findViewById<View>(R.id.share_on_facebook__button).performClick()
            // Unlike the privacy button, this toast only appears after looper work, so await is
            // used to wait for it.
            assertEquals("No browser found on device.", await { ShadowToast.getTextOfLatestToast() })
            assertTrue(sharing.get().findViewById<View>(R.id.facebook__buttons_container).isShown)
        } finally {
            host.stop()
            System.clearProperty("imagehost.url")
        }
    }
}

package net.selvalix.sharing

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.freshDatabase
import net.selvalix.elf.idle
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuActivity
import net.selvalix.elf.touchStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import stubs.ImageHostServer
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = LANDSCAPE)
class SharingTest {
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun paintMenuContinueShowsTheCardWhichIsUploadedAndMailedAsALinkAndOfflineIsAlerted() {
        val host = ImageHostServer()
        System.setProperty("imagehost.url", host.url())
        try {
            val first = Robolectric.buildActivity(ThxPaintMenuActivity::class.java).setup().get().also { idle(1.0) }
            touchStage(first, 640 to 375)                           // a tap on a part stores the menu as the card
            idle(1.0)
            val menu = Robolectric.buildActivity(ThxPaintMenuActivity::class.java).setup().get()   // back from painting
            idle(1.0)
            shadowOf(app).clearNextStartedActivities()
            menu.findViewById<View>(R.id.continueButton).performClick()
            idle(1.0)
            val sharing = Robolectric.buildActivity(SharingActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
            val card = (sharing.get().findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap
            assertEquals(menu.findViewById<View>(R.id.rootFrameLayout).width, card.width)

            sharing.get().findViewById<View>(R.id.email__button).performClick()
            val mail = (1..200).firstNotNullOf {                   // the upload runs on a background thread
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(app).nextStartedActivity ?: null.also { Thread.sleep(50) }
            }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            val link = Regex("${Regex.escape(host.url())}/\\w+").find(mail.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
            val served = URL(link).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            assertEquals(512 to 512 * card.height / card.width, served.width to served.height)

            val cm = app.getSystemService(ConnectivityManager::class.java)
            shadowOf(cm).setActiveNetworkInfo(null)
            sharing.pause().resume()
            assertEquals(app.getString(R.string.sharing__offline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(sharing.get().findViewById<View>(R.id.email__button).isShown)
        } finally {
            host.stop()
            System.clearProperty("imagehost.url")
        }
    }
}

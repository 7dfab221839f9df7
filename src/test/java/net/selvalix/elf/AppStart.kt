/*
 * Launches the launcher activity with native graphics, so drawing yields real pixels. It then
 * prints each visible view with its id name, tag, text and bounds, and saves a PNG of the decor
 * view.
 */
package net.selvalix.elf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the launcher activity, lets its start finish, prints what
 * the screen shows and writes target/start-screen.png. Run only on request (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = LANDSCAPE)
class AppStart {
    @Test
    fun start() {
        val activity = startLauncher().get()
        // Three seconds on the main looper let layout, fades and delayed posts settle before the
        // screen is read.
        idle(3.0)
        val decor = activity.window.decorView
        println("Screen of ${activity.javaClass.name}:")
        visibleViews(decor).forEach { v ->
            val name = if (v.id != View.NO_ID) activity.resources.getResourceEntryName(v.id) else ""
            val text = (v as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
            val tag = v.tag?.let { " tag=$it" } ?: ""
            println("  ${v.javaClass.simpleName} $name$tag$text [${v.left},${v.top} ${v.width}x${v.height}]")
        }
        // The bitmap takes the decor's laid-out size, and createBitmap throws when the width or
        // height is zero.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run, and the target folder
        // must exist; PNG is lossless, so the quality value has no effect.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}

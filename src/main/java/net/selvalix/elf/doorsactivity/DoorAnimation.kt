/*
 * Plays the frame animation for one door shape. load builds an AnimationDrawable from the shape's
 * asset folder. runAnim needs load to have run first; it starts the animation once and schedules a
 * callback after the loader's total duration.
 */
package net.selvalix.elf.doorsactivity

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.widget.ImageView
import java.util.Locale
import net.selvalix.common.BitmapLoader
import net.selvalix.elf.main.AnimationLoader

class DoorAnimation(private val context: Context,
                    private val bitmapLoader: BitmapLoader,
                    shape: Door.Shape) {

    var drawable: AnimationDrawable? = null
        private set

    /**
     * A Handler built with no arguments posts to the looper of the thread that constructs this
     * object.
     */
    private val handler: Handler = Handler()
    /**
     * Locale.US keeps the lowercase independent of the device locale, so FENSTER_B becomes
     * "fenster_b" and the folder becomes "main_screen/animations/anim_fenster_b".
     */
    private val frameName: String = shape.name.lowercase(Locale.US)
    private val animationDir = "main_screen/animations/anim_$frameName"
    private var duration: Long = 0

    fun load() {
        val loader = AnimationLoader(context, bitmapLoader, frameName, animationDir, false)
        drawable = loader.animatedDrawable
        duration = loader.totalDuration
    }

    fun runAnim(imageView: ImageView, andThen: () -> Unit) {
        imageView.setImageDrawable(drawable)
        val anim = drawable!!
        anim.setVisible(true, true)
        anim.isOneShot = true
        anim.start()
        // The callback is timed by the stored duration, taken as milliseconds, rather than by the
        // drawable actually finishing.
        handler.postDelayed( { andThen() }, duration )
    }
}

package net.selvalix.elf.scratchingactivity

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import net.selvalix.elf.svg.Image

/**
 * Contains the complete information regarding which views should be animated and how. The anim
 * also holds the ImageView reference.
 */
class ViewAndAnimation(
    val imageView: ImageView?, // the view to show the animation on
    private val animDrawable: AnimationDrawable?, // the to be animated drawable
    private val totalDuration: Long, // the total duration of the anim (sum of all phases)
    private val frameCount: Int, // number of frames in the anim
    private var shouldHideAfterPlay: Boolean, // after running the animation, should the view be hidden and removed?
    var image: Image
) {
    private var repetitionCount = 0 // number of current repetitions, incremented on starting.
    private var repetitions = 0 // the number of desired repetitions
    private val handler: Handler = Handler()
    private val looperRunnable = Runnable { this.loop() }

    fun play() {
        imageView!!.setImageDrawable(animDrawable)
        animDrawable!!.setVisible(true, true)
        animDrawable.setOneShot(true)
        animDrawable.start()
    }


    /**
     * Plays the associated drawable animation and recycles the bitmaps associated with the
     * frames of the animation. If the view should be hidden after playing, it is removed after the
     * animation.
     *
     * @param runnableToRunAfterAnim a callback to run after the animation finished playing.
     */
    fun playAndRecycle(runnableToRunAfterAnim: () -> Unit) {
        // Without a view or drawable this does nothing, and the callback never runs.
        if (this.imageView == null || this.animDrawable == null) {
            return
        }

        // Waits 100 ms past the full duration so that the last frame is shown before its bitmaps
        // are recycled.
        handler.postDelayed(
            {
                runnableToRunAfterAnim()
                recycleAnimation()
            },
            totalDuration + 100
        )

        imageView.setImageDrawable(this.animDrawable)
        this.animDrawable.setVisible(true, true)
        this.animDrawable.setOneShot(true)
        this.animDrawable.start()
    }


    /**
     * Remove the animation and recycle all bitmaps associated with the animation.
     */
    private fun recycleAnimation() {
        imageView!!.setAnimation(null)
        // Stops any pending loop step so the drawable is not restarted on recycled bitmaps.
        handler.removeCallbacks(looperRunnable)

        // hide view
        if (shouldHideAfterPlay) {
            val parent = imageView.getParent() as ViewGroup?
            parent?.removeView(this.imageView)

            imageView.setImageDrawable(null)
        }

        // When the view stays visible, the last frame is kept because it remains on screen. For
        // example, with 10 frames, frames 0 to 8 are recycled.
        val frameCount: Int = (if (shouldHideAfterPlay) this.frameCount else this.frameCount - 1)
        for (i in 0 until frameCount) {
            val frame = animDrawable!!.getFrame(i)
            // Assumes every frame is a BitmapDrawable. Any other frame type throws
            // ClassCastException.
            val bitmap = (frame as BitmapDrawable).bitmap
            bitmap.recycle()
        }
    }

    /**
     * Plays the anims again and again.
     *
     * @param repetitions  the number of times to repeat it.
     */
    fun playInLoop(repetitions: Int) {
        this.repetitions = repetitions
        this.animDrawable!!.setOneShot(true)
        imageView!!.visibility = View.VISIBLE
        repetitionCount = 0
        loopStep()
    }

    private fun loopStep() {
        // Counts starts. With repetitions = 40, the drawable starts 40 times and the 41st step
        // returns.
        repetitionCount++
        if (repetitionCount > repetitions) {
            // finish loop
            return
        }

        imageView!!.setImageDrawable(this.animDrawable)
        this.animDrawable!!.setVisible(true, true)
        this.animDrawable.setOneShot(true)
        this.animDrawable.start()

        // The next step is posted 2 ms after one full run, so each start follows the previous
        // finish.
        handler.postDelayed(looperRunnable, totalDuration + 2)
    }

    private fun loop() {
        loopStep()
    }

    fun recycle() {
        // Forces removal of the view and recycling of every frame, including the last.
        shouldHideAfterPlay = true
        recycleAnimation()
    }
}

/*
 * Moves an image downward in random jumps, then hides it and recycles its animation holder. Each
 * nextStep raises the top margin by a random share of the image height. Until the given number of
 * steps has run, it posts itself again on the handler after a short random pause.
 */
package net.selvalix.elf.puzzleactivity

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import selvalix.common.DurationInSeconds
import selvalix.common.milliSeconds
import selvalix.common.postAfter
import kotlin.random.Random

class DropMover(private val anim: ViewAndAnimation,
                private val handler: Handler,
                private val steps: Int) {

    /**
     * Counts completed jumps; startDropping() resets it to 0, while startDropping(after) keeps its
     * current value.
     */
    private var step: Int = 0

    fun startDropping() {
        step = 0
        nextStep()
    }

    private fun nextStep() {
        val imageView = anim.imageView ?: error("imageViews are null")
        val imageView_Params = imageView.layoutParams as FrameLayout.LayoutParams
        val imageView_marginLeft = imageView.left
        val imageView_marginTop = imageView.top
        val imageView_marginRight = imageView_Params.rightMargin
        val imageView_marginBottom = imageView_Params.bottomMargin
        // The jump is 8% up to just under 15% of the height, so a 200 px image drops by 16 to 29
        // px.
        val dropSteps = Random.nextDouble(stepRange1, stepRange2)
        val newMarginTop = imageView_marginTop + (imageView.height * dropSteps).toInt()
        imageView_Params.setMargins(imageView_marginLeft, newMarginTop, imageView_marginRight, imageView_marginBottom)
        imageView.layoutParams = imageView_Params
        imageView.requestLayout()
        step += 1
        // With steps 0 or less, one jump still runs before the image is hidden, because step is
        // already 1 at this check.
        if (step < steps) {
            val pauseBetweenMs =
                    Random.nextDouble(pauseFromTime, pauseToTime).milliSeconds
            handler.postAfter(pauseBetweenMs) { nextStep() }
        } else {
            imageView.visibility = View.INVISIBLE
            anim.recycle()
        }
    }

    fun startDropping(after: DurationInSeconds) {
        handler.postAfter(after) { nextStep() }
    }

    private companion object {
        const val pauseFromTime = 80.0
        const val pauseToTime   = 120.0
        const val stepRange1    = 0.08
        const val stepRange2    = 0.15
    }
}

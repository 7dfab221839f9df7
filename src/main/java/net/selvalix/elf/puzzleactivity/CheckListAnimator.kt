/*
 * Slides a list image vertically by the given pixel amount over 1400 ms and keeps it drawn at the
 * end position.
 */
package net.selvalix.elf.puzzleactivity

import android.view.animation.TranslateAnimation
import android.widget.ImageView

class CheckListAnimator(private val listImageView: ImageView) {
    fun startAnimation(animateToY: Int) {
        val anim: TranslateAnimation = TranslateAnimation(0f, 0f, 0f, animateToY.toFloat())
        anim.setDuration(ANIMATION_DURATION)
        // fillAfter only keeps the drawn position; the view's layout bounds and touch area stay
        // where they were.
        anim.fillAfter = true
        listImageView.startAnimation(anim)
    }

    companion object {
        /* Duration in milliseconds */
        private const val ANIMATION_DURATION = 1400L
    }
}

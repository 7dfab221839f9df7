/*
 * Slides a view by a distance given as a fraction of its own size, using a TranslateAnimation. The
 * variants differ in direction, interpolator and fill. The forward variants run from the view's
 * position to the offset. The reversed variants run from the offset back. Only the drawing moves;
 * the layout position stays where it was.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.PointF
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

/**
 * moveBy holds fractions of the view's width and height, and duration is in milliseconds.
 */
class MoveAnimation(private val view: View, private val moveBy: PointF, private val duration: Long) {

    fun start() {
        // For example, a width of 200 px with moveBy.x of 0.5 gives dx = 100 px. Before layout the
        // width is 0, so no movement occurs.
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(0f, dx, 0f, dy)
        animation.setDuration(duration)
        view.startAnimation(animation)
    }

    /**
     * No fill is set, so the view jumps back to its start when the animation ends.
     */
    fun startWithEaseOutNoFill() {
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(0f, dx, 0f, dy)
        animation.setInterpolator(DecelerateInterpolator())
        animation.setDuration(duration)
        view.startAnimation(animation)
    }

    fun startWithEaseOut() {
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(0f, dx, 0f, dy)
        animation.setInterpolator(DecelerateInterpolator())
        animation.setDuration(duration)
        // fillAfter keeps the final offset drawn after the end. Touches still hit the original
        // layout bounds.
        animation.setFillAfter(true)
        view.startAnimation(animation)
    }

    fun startWithEaseOutButStayAtEnd() {
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(0f, dx, 0f, dy)
        animation.setInterpolator(DecelerateInterpolator())
        animation.setDuration(duration)
        animation.setFillAfter(true)
        // setFillEnabled(true) makes the fill flags be honoured as set.
        animation.setFillEnabled(true)
        view.startAnimation(animation)
    }

    fun startReversed() {
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        // The animation starts displaced by (dx, dy) and slides back to the view's real position.
        val animation: Animation = TranslateAnimation(dx, 0f, dy, 0f)
        animation.setDuration(duration)
        view.startAnimation(animation)
    }

    fun startReversedWithEaseOut() {
        val dx = view.width * moveBy.x
        val dy = view.height * moveBy.y
        val animation: Animation = TranslateAnimation(dx, 0f, dy, 0f)
        animation.setInterpolator(DecelerateInterpolator())
        animation.setDuration(duration)
        animation.setFillAfter(true)
        view.startAnimation(animation)
    }
}

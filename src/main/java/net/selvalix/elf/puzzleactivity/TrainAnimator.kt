/*
 * Animates the view tagged "bahn_complete" once the puzzle is complete: one 5000 ms slide to the
 * right, then a Handler loop of up to six faster replays that start off-stage on the left.
 * Distances scale with the screen helper's scale factor, and timesAnimated is never reset, so each
 * instance replays six times at most.
 */
package net.selvalix.elf.puzzleactivity

import android.os.Handler
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.ScreenHelper

class TrainAnimator(imageViewsToShowWhenPuzzleIsCompleted: List<ImageView>, private val screenHelper: ScreenHelper) {

    private val handler = Handler()
    private val anotherTrainAnimationRunnable: Runnable

    private var trainImageView: ImageView? = null
    private var timesAnimated = 0

    init {
        anotherTrainAnimationRunnable = Runnable {
            maybeAnimateAndThenAnimateAgain()
        }

        // If several views carry the tag, the last one wins; if none does, animateTrain throws.
        for (iv in imageViewsToShowWhenPuzzleIsCompleted) {
            val tag = iv.tag
            if (tag is String && tag == "bahn_complete") {
                trainImageView = iv
            }
        }
    }

    fun animateTrain() {
        if (trainImageView == null) throw RuntimeException("No view found for train animation.")

        doFirstTrainAnimation()
    }


    private fun doFirstTrainAnimation() {
        val scaledTranslateDistance = screenHelper.scaleFactor * MOVE_DISTANCE_IN_STAGEPIXELS
        // The end offset is the view's left position plus the scaled distance, e.g. left 100 and
        // scale 0.5 give 100 + 1000 = 1100.
        val moveTrainFarToTheRight = trainImageView!!.left + scaledTranslateDistance

        val trainAnim = TranslateAnimation(0f, moveTrainFarToTheRight, 0f, 0f)
        trainAnim.duration = TRAIN_ANIMATION_DURATION.toLong()
        trainAnim.fillAfter = true

        trainImageView!!.startAnimation(trainAnim)
        // The first replay round starts 6000 ms after this call, one second after the 5000 ms
        // slide ends.
        handler.postDelayed(anotherTrainAnimationRunnable, TIME_BEFORE_FIRST_REPLAY_ROUND.toLong())
    }

    private fun animateAgain() {
        val scaledTranslateDistance = screenHelper.scaleFactor * MOVE_DISTANCE_IN_STAGEPIXELS
        val scaledOffleftStageDistance = screenHelper.scaleFactor * DISTANCE_TO_MOVE_TRAIN_OFF_STAGE_ON_LEFT
        val moveTrainFarToTheRight = trainImageView!!.left + scaledTranslateDistance + scaledOffleftStageDistance

        // Replays run from 800 scaled units left of the view to 800 beyond the first slide's end;
        // with scale 1 and left 0, that is from -800 to 2800.
        val trainAnimAgain = TranslateAnimation(-1 * scaledOffleftStageDistance, moveTrainFarToTheRight, 0f, 0f)
        trainAnimAgain.duration = REPLAY_TRAIN_ANIMATION_DURATION.toLong()
        trainAnimAgain.fillAfter = true

        trainImageView!!.startAnimation(trainAnimAgain)
    }

    private fun maybeAnimateAndThenAnimateAgain() {
        if (timesAnimated < NUMBER_OF_ROUNDS) {
            timesAnimated++
            MetricsActivity.logEventWithOneParam("aboutToCallTrainAnimateAgain", "timesAnimated", timesAnimated.toString())
            animateAgain()
            // Reposting every 3400 ms leaves 400 ms after each 3000 ms replay.
            handler.postDelayed(anotherTrainAnimationRunnable, TIME_BEFORE_ANOTHER_ROUND.toLong())
        }
    }

    companion object {
        private val MOVE_DISTANCE_IN_STAGEPIXELS = 2000f
        private val TRAIN_ANIMATION_DURATION = 5000

        private val REPLAY_TRAIN_ANIMATION_DURATION = 3000
        private val DISTANCE_TO_MOVE_TRAIN_OFF_STAGE_ON_LEFT = 800f
        private val TIME_BEFORE_FIRST_REPLAY_ROUND = 6000
        private val TIME_BEFORE_ANOTHER_ROUND = 3400

        private val NUMBER_OF_ROUNDS = 6
    }
}

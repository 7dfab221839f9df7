package net.selvalix.elf.tannenbaumactivity

import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.widget.ImageView
import kotlin.math.roundToInt

/*
 * Checks on the handler's thread, if any of the flammen collide with the Streichholz-Flamme.
 * The collisions are checked by calculating the distance between the Streichholz-Flamme and every non-lit flamme.
 * The distance from the flame's center must be below ANZUEND_THRESHOLD (scaled).
 * The checks are done with a Handler every 200ms.
 * Invokes callback methods on OnAllFlammenLightedListener.
 */
class FlammenChecker
    (scaleFactor: Float, private val onAllFlammenLightedListener: OnAllFlammenLightedListener) {

    // max distance between the center of the Streichholz-Flamme and the top-left corner of the other flammen
    private val anzuendTreshold: Float = ANZUEND_THRESHOLD * scaleFactor

    // Scaled offset from the match view's top-left corner to its flame; scaleFactor 0.5 gives (40,
    // 45).
    private val flameCenterOffsetPx: Point = Point(
        (flameCenterOffset.x * scaleFactor).roundToInt(),
        (flameCenterOffset.y * scaleFactor).roundToInt()
    )

    // Handler() is bound to the looper of the thread that constructs this, so checks run there.
    var handler = Handler()
    private var isRunning = false

    private val checkerRunnable = Runnable { checkFlamme() }
    private var streichHolzFlamme: ImageView? = null
    private val flammen: MutableList<Flamme>

    interface OnAllFlammenLightedListener {
        fun onOneFlammeLit()
        fun onAllFlammenWereLit()
    }

    init {
        flammen = ArrayList()
    }

    private fun startChecking() {
        handler.postDelayed(checkerRunnable, 200)
    }

    // addStreichHolzFlamme must have supplied a non-null view before the first check, or the !!
    // throws.
    private fun checkFlamme() {

        val flammenX = streichHolzFlamme!!.left + flameCenterOffsetPx.x
        val flammenY = streichHolzFlamme!!.top + flameCenterOffsetPx.y

        var allAreLit = true
        for (flamme in flammen) {
            if (!flamme.isLit) {
                allAreLit = false
                val distance = PointF.length(
                    (flamme.imageView.left - flammenX).toFloat(),
                    (flamme.imageView.top - flammenY).toFloat()
                )
                // Any check out of range resets heat, so a flame lights only after six checks in a
                // row in range, about 1.2 s at 200 ms.
                if (distance < anzuendTreshold) {
                    if (flamme.heatUp()) {
                        onAllFlammenLightedListener.onOneFlammeLit()
                    }
                } else {
                    flamme.resetHeat()
                }
            }
        }
        // With no flammen added this stays true, so the first check reports all lit and stops.
        if (allAreLit) {
            isRunning = false
            onAllFlammenLightedListener.onAllFlammenWereLit()
        }

        // The runnable reposts itself only while running; after all are lit the chain ends.
        if (isRunning) {
            handler.postDelayed(checkerRunnable, 200)
        }
    }

    // The isRunning guard keeps a second repost chain from starting.
    fun maybeStart() {
        if (!isRunning) {
            startChecking()
            isRunning = true
        }
    }

    fun releaseResources() {
        handler.removeCallbacksAndMessages(null)
    }

    fun add(flamme: Flamme) {
        flammen.add(flamme)
    }

    fun addStreichHolzFlamme(streichHolzFlamme: ImageView?) {
        this.streichHolzFlamme = streichHolzFlamme
    }

    companion object {
        private val flameCenterOffset = PointF(80f, 90f)
        private const val ANZUEND_THRESHOLD = 100
    }
}

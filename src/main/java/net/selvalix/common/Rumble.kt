/*
 * Plays fixed vibration effects, either as single pulses in milliseconds or as patterns.
 */
package net.selvalix.common

import android.content.Context
import android.os.Vibrator

class Rumble(context: Context) {
    private val vibrator: Vibrator

    init {
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    fun cannonHit() {
        vibrator.vibrate(200)
    }

    fun cannonFire() {
        vibrator.vibrate(66)
    }

    fun cannonMan() {
        // Patterns alternate wait and vibrate times: wait 0, buzz 50, pause 200, buzz 70 ms; -1
        // plays the pattern once.
        val pattern = longArrayOf(0, 50, 200, 70)
        vibrator.vibrate(pattern,-1)
    }

    fun fireworks() {
        val pattern = longArrayOf(0, 200, 50, 100, 80, 300)
        vibrator.vibrate(pattern,-1)
    }
}

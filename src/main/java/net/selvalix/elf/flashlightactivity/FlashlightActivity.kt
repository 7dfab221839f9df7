/*
 * Hosts the flashlight screen. It makes a FlashlightActivityBoss in onCreate and passes resume,
 * pause and fade-out to it. Unlike the farm screen, onPause lets the superclass pause before the
 * boss releases its media players.
 */
package net.selvalix.elf.flashlightactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.puzzleactivity.DayActivity

class FlashlightActivity : DayActivity() {
    private lateinit var flashlightActivityBoss: FlashlightActivityBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flashlightActivityBoss = FlashlightActivityBoss(this)
    }

    override public fun startFadingOut() {
        super.startFadingOut()
        flashlightActivityBoss.startFadingOut()
    }

    override fun onResume() {
        super.onResume()
        flashlightActivityBoss.onResume()
    }

    override fun onPause() {
        super.onPause()
        flashlightActivityBoss.releaseMediaPlayers()
    }

    companion object {
        fun launch(activity: Activity) {
            // The screen starts with no extras and takes the caller's activity as context.
            activity.startActivity(Intent(activity,FlashlightActivity::class.java))
        }
    }
}

/*
 * A DayActivity that hands the scratching work to a ScratchingActivityBoss. The boss is built in
 * onCreate, and fading out, pause and resume are forwarded to it. launch starts this activity with
 * an intent that carries no extras.
 */
package net.selvalix.elf.scratchingactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.puzzleactivity.DayActivity

/**
 * Day activity whose scene is scratched by the player.
 */
class ScratchingActivity : DayActivity(){
    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, ScratchingActivity::class.java))
        }
    }

    /**
     * Manager for the scratching process.
     */
    private var scratchingActivityBoss: ScratchingActivityBoss? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scratchingActivityBoss = ScratchingActivityBoss(this)
    }

    override fun startFadingOut() {
        super.startFadingOut()
        scratchingActivityBoss!!.startFadingOut()
    }

    override fun onPause() {
        // Sounds are released before super.onPause. The !! relies on onCreate having already built
        // the boss, which the activity lifecycle guarantees before onPause and onResume.
        scratchingActivityBoss!!.releaseSounds()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        scratchingActivityBoss!!.onResume()
    }
}

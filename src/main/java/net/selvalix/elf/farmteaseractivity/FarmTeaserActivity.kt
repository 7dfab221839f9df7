/*
 * Hosts the farm teaser screen by handing its lifecycle to a FarmTeaserActivityBoss made in
 * onCreate. Each onResume has the boss rebuild and fade in the stage, and onPause has it clear
 * pending callbacks and bitmaps before the superclass pauses. A fade-out started here is passed on
 * to the boss, which opens DoorsActivity when it ends.
 */
package net.selvalix.elf.farmteaseractivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.puzzleactivity.DayActivity

class FarmTeaserActivity : DayActivity() {
    private lateinit var farmTeaserBoss: FarmTeaserActivityBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        farmTeaserBoss = FarmTeaserActivityBoss(this)
        // Back presses go to the boss, which hands them to its narrator.
        setBackButtonListener(farmTeaserBoss)
    }

    override fun startFadingOut() {
        super.startFadingOut()
        farmTeaserBoss.startFadingOut()
    }

    /**
     * Cancels pending delayed callbacks, including a scheduled success dialog, and frees the stage
     * before the activity pauses.
     */
    override fun onPause() {
        farmTeaserBoss.releaseSounds()
        farmTeaserBoss.freeAllBitmaps()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        farmTeaserBoss.onResume()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, FarmTeaserActivity::class.java))
        }
    }
}

/*
 * Hosts the paint menu's lifecycle. ThxPaintMenuBoss is created once, resumed on each resume, and
 * freed of bitmaps and handlers on each pause; back is handed to it entirely.
 */
package net.selvalix.elf.thxpaintingactivity

import android.app.Activity
import android.os.Bundle
import net.selvalix.common.agegateactivity.AgeGateActivity
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.MetricsActivity

/**
 * The Thanksgiving paint menu: hosts ThxPaintMenuBoss, which builds the stage itself.
 */
class ThxPaintMenuActivity : MetricsActivity() {
    private lateinit var paintMenuBoss: ThxPaintMenuBoss

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paintMenuBoss = ThxPaintMenuBoss(this)
    }

    override fun onResume() {
        super.onResume()
        paintMenuBoss.onResume()
    }

    override fun onPause() {
        paintMenuBoss.freeAllBitmaps()
        paintMenuBoss.releaseHandlers()
        super.onPause()
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so the default finish never happens here.
        paintMenuBoss.onBackPressed()
    }

    companion object {
        /** Cancelling the age gate leads back to the calendar. */
        @JvmStatic
        fun launchAfterAgeGate(activity: Activity) {
            // The activity to open after the gate comes first, then the one opened on cancel.
            AgeGateActivity.launchAndThenLaunch(activity, ThxPaintMenuActivity::class.java, DoorsActivity::class.java)
        }
    }
}

/*
 * Screen whose work is handed to a TannenbaumActivityBoss created in onCreate. Fade-out, resume
 * and pause are passed on to it after the superclass call. On pause, its media players are
 * released. launch opens the screen with an explicit Intent.
 */
package net.selvalix.elf.tannenbaumactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.puzzleactivity.DayActivity

class TannenbaumActivity : DayActivity() {
    private var tannenbaumBoss: TannenbaumActivityBoss? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! calls in the other callbacks rely on onCreate having set this first.
        tannenbaumBoss = TannenbaumActivityBoss(this)
    }

    override fun startFadingOut() {
        super.startFadingOut()
        tannenbaumBoss!!.startFadingOut()
    }

    override fun onResume() {
        super.onResume()
        tannenbaumBoss!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        tannenbaumBoss!!.releaseMediaPlayers()
    }

    companion object {
        fun launch(activity: Activity) {
            val intent = Intent(activity, TannenbaumActivity::class.java)
            activity.startActivity(intent)
        }
    }
}

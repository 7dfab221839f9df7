/*
 * Hosts the teaser screen and passes its lifecycle to IximixiTeaserActivityBoss, which builds the
 * stage. onCreate creates the boss, records when the teaser was shown and routes back presses to
 * the boss. Each pause frees the stage, and each resume builds it again.
 */
package net.selvalix.elf.iximixiteaseractivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.main.Settings
import net.selvalix.elf.puzzleactivity.DayActivity

class IximixiTeaserActivity : DayActivity() {

    private var iximixiTeaserActivityBoss: IximixiTeaserActivityBoss? = null
    private var settings: Settings? = null

    companion object {
        fun launch(activity: Activity) = activity.startActivity(Intent(activity, IximixiTeaserActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        iximixiTeaserActivityBoss = IximixiTeaserActivityBoss(this)
        settings = Settings(this)
        settings?.storeLastTimeIximixiTeaserWasShown()

        // Back presses reach the boss first, so the narrator can consume them.
        setBackButtonListener(iximixiTeaserActivityBoss!!)
    }

    public override fun startFadingOut() {
        super.startFadingOut()
        // This runs after the base fade-out; the boss fades out the stage and then launches
        // DoorsActivity.
        iximixiTeaserActivityBoss!!.startFadingOut()
    }

    override fun onPause() {
        // Pending handler callbacks are dropped and the stage is freed before the activity pauses.
        iximixiTeaserActivityBoss!!.releaseSounds()
        iximixiTeaserActivityBoss!!.freeAllBitmaps()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        iximixiTeaserActivityBoss!!.onResume()
    }

}

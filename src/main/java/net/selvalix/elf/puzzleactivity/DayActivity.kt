/*
 * Base activity for a puzzle day: it reads the door id from the launch intent, routes the player
 * onward when the day ends and turns the back button into a fade-out. launch writes the door id
 * into the intent, and onCreate reads it back through DoorIntentUtils. Subclasses override
 * startFadingOut and set puzzleWasFinished, and launchNextActivity uses that flag to pick the next
 * screen.
 */
package net.selvalix.elf.puzzleactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.common.BackButtonListener
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.farmteaseractivity.FarmTeaserActivity
import net.selvalix.elf.iximixiteaseractivity.IximixiTeaserActivity
import net.selvalix.elf.main.DoorIntentUtils
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings

/**
 * You need to extend DayActivity if you create
 * an day (door with activity) of a new christmas
 * game !
 */
open class DayActivity : MetricsActivity() {
    private var settings: Settings? = null
    /**
     * Not set in the teaser activities (see onCreate), so reading it there throws.
     */
    lateinit var doorId: Door.Id
    private var backButtonListener: BackButtonListener? = null
    @JvmField
    var puzzleWasFinished: Boolean = false


    fun launchNextActivity() {
        // Only a finished DOOR24 with Farm Friends not installed leads to FarmTeaserActivity;
        // every other case opens DoorsActivity. settings is assigned in onCreate, so this must run
        // after it.
        if (puzzleWasFinished) {
            if (doorId === Door.Id.DOOR24) {
                // if Farm Friends is not installed
                if (!settings!!.getFlag_isFarmFriendsInstalled()) {
                    FarmTeaserActivity.launch(this)
                } else {
                    DoorsActivity.launch(this)
                }
            } else {
                DoorsActivity.launch(this)
            }
        } else {
            DoorsActivity.launch(this)
        }
    }

    open fun startFadingOut() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.settings = Settings(this)

        if (this !is FarmTeaserActivity && this !is IximixiTeaserActivity) {
            doorId = DoorIntentUtils.getDoorIdFromIntent(this.getIntent())
        }
        this.puzzleWasFinished = false
    }

    /**
     * super is never called, so back never finishes the activity here; with the empty default
     * startFadingOut it does nothing unless a subclass overrides it.
     */
    override fun onBackPressed() {

        // Fade out instead of finishing directly,
        // unless the listener consumes the back press
        if (!(this.backButtonListener != null &&
                        this.backButtonListener!!.onBackPressedAndReturnTrueIfConsumed())
        ) {
            startFadingOut()
        }
    }

    fun setBackButtonListener(backButtonListener: BackButtonListener?) {
        this.backButtonListener = backButtonListener
    }

    companion object {
        fun launch(activity: Activity, clazz: Class<out DayActivity>?, doorId: Door.Id?) {
            val intent = Intent(activity, clazz)
            // A null doorId throws here, before any activity is started.
            DoorIntentUtils.setDoorIdInIntent(intent, doorId!!)
            activity.startActivity(intent)
        }
    }
}

/*
 * Trampoline activity that reads a Door.Id from its intent and forwards it. The paint-menu door
 * goes through that menu's age gate, and any other id opens the puzzle for that door. It then
 * finishes itself. launch builds the intent this activity expects.
 */
package net.selvalix.elf.redirectactivity

import android.app.Activity
import android.content.Intent
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.DoorIntentUtils
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import net.selvalix.elf.thxpaintingactivity.ThxPaintMenuActivity

/**
 * Used to redirect a deep link to the Puzzle activity.
 */

class RedirectActivity : Activity() {


    override fun onResume() {
        super.onResume()

        val doorId = DoorIntentUtils.getDoorIdFromIntent(intent)

        if (doorId == Door.Id.THANKSGIVING_03_PAINT_MENU)
            ThxPaintMenuActivity.launchAfterAgeGate(this)
        else
            PuzzleActivity.launch(this, doorId)
        //have read intent, we must not read it again
        intent.data = null
        // Finishing right after starting the target means this activity shows nothing of its own.
        finish()
    }

    companion object {
        fun launch(activity: Activity, doorId: Door.Id?) {
            val intent = Intent(activity, RedirectActivity::class.java)
            // The !! throws on a null doorId before any activity is started.
            DoorIntentUtils.setDoorIdInIntent(intent, doorId!!)
            activity.startActivity(intent)
        }
    }

}

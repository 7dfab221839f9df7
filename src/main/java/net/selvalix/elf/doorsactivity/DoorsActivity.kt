/*
 * Runs the calendar screen and hands stage building, resuming, back handling and cleanup to a
 * DoorsBoss. onCreate also runs first-start setup, schedules notifications and asks for remote
 * settings keyed by the user code. onResume replaces the DoorsBoss when the reset flag is set,
 * then resumes it.
 */
package net.selvalix.elf.doorsactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.main.FirstStartEverHelper
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.Settings
import net.selvalix.elf.notifications.NotificationBoss
import net.selvalix.elf.remotesettings.RemoteControlLoader

/**
 * The advent calendar: hosts DoorsBoss, which builds the stage itself.
 */
class DoorsActivity : MetricsActivity() {
    private lateinit var doorsBoss: DoorsBoss

    interface AfterFadeOutLauncher {
        fun fadeOutAndRun(runnable: Runnable?)
    }

    companion object {
        /** Set by the menu's reset, so the calendar is built again with every door closed. */
        var wasJustReset = false

        /** Brings the existing calendar to the front instead of stacking another. */
        @JvmStatic fun launch(activity: Activity) {
            // CLEAR_TOP finishes any activities above an existing calendar in the task, and
            // SINGLE_TOP hands the intent to that calendar rather than creating it again.
            activity.startActivity(Intent(activity, DoorsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        doorsBoss = createDoorsBoss()
        FirstStartEverHelper(this).doStartUpStuff()
        NotificationBoss(applicationContext).scheduleAlertsForNewNotifications()
        val settings = Settings(this)
        // The uuid getter is called with null, and Settings.toUserCode turns its result into the
        // code the remote load uses.
        RemoteControlLoader(this, settings).tryLoadRemoteInfo(Settings.toUserCode(settings.getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(null)))
    }

    /**
     * Each call builds a fresh DoorsTable and Settings for the new DoorsBoss.
     */
    private fun createDoorsBoss() = DoorsBoss(this, DoorsTable(this), false, Settings(this))

    override fun onResume() {
        super.onResume()
        // The flag lives in the companion, so it outlives the activity instance; clearing it right
        // after the rebuild keeps later resumes on the same DoorsBoss.
        if (wasJustReset) {
            doorsBoss = createDoorsBoss()
            wasJustReset = false
        }
        doorsBoss.onResume()
    }

    override fun onPause() {
        // Bitmaps and handlers are released before super.onPause; the next onResume resumes the
        // same boss unless a reset replaced it.
        doorsBoss.freeAllBitmaps()
        doorsBoss.releaseHandlers()
        super.onPause()
    }

    override fun onBackPressed() {
        // The default back behaviour runs only when DoorsBoss did not consume the press.
        if (!doorsBoss.onBackPressedAndReturnTrueIfConsumed()) {
            super.onBackPressed()
        }
    }
}

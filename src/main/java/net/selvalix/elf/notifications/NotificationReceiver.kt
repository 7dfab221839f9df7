/*
 * Handles the two reminder alarm broadcasts. It shows a notification only while
 * isInActiveCalendarTime holds and today's door is still untouched, choosing the morning or
 * afternoon texts by the intent action. Whatever happens, it ends by asking NotificationBoss to
 * schedule the next alarms, so each firing sets up the following one.
 */
package net.selvalix.elf.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dancingsquirrel.elf.R
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NotificationBoss.isInActiveCalendarTime()) {
            if (doorForTodayIsStillUntouched(context)) {
                if (intent.action == NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION) {
                    onNextDayAlertRecieve(context)
                } else if (intent.action == NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION) {
                    onLaterOnSameDayAlertRecieve(context)
                }
            }
        }
        // Runs on every broadcast, even when nothing was shown, so the alarm chain continues;
        // outside the season it only cancels.
        NotificationBoss(context).scheduleAlertsForNewNotifications()
    }

    /**
     * If the current door for today is already opened...
     * no need to play again...
     */
    private fun doorForTodayIsStillUntouched(context: Context): Boolean {
        // Any exception while reading the door, including a missing entry, is logged and treated
        // as not untouched, so no notification appears.
        try {
            val day = Door.doorNumberForToday
            val doorId = Door.Id.getForDecemberDay(day)
            // A day without a door id gives false.
            if (doorId != null) {
                val doorsTable: DoorsTable = DoorsTable(context)
                val door = doorsTable.getChristmasDoors()[doorId]

                if (door!!.stateIs(Door.State.UNTOUCHED)) return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun onNextDayAlertRecieve(context: Context) {
        val resources = context.resources
        val dayOfAdvent = Door.doorNumberForToday
        val tickerText: String = resources.getString(R.string.notification_ticker_morning)
        val title: String = resources.getString(R.string.notification_title_morning)
        val content: String = resources.getString(R.string.notification_content_morning)

        val tickerTemp: String = tickerText.insertX(dayOfAdvent)
        val titleTemp: String = title.insertX(dayOfAdvent)
        val messageTemp: String = content.insertX(dayOfAdvent)

        // The string resource id doubles as the notification id, so a new morning notice replaces
        // an older morning one but not an afternoon one.
        NotificationBoss.showNotificationForDoorsActivity(context, tickerTemp, titleTemp, messageTemp, R.string.notification_ticker_morning)
    }

    /**
     * Replaces every {x} placeholder; "Door {x}" with 5 becomes "Door 5".
     */
    private fun String.insertX(number: Int) = replace("{x}", number.toString())

    private fun onLaterOnSameDayAlertRecieve(context: Context) {
        val resources = context.resources
        val dayOfAdvent = Door.doorNumberForToday
        val tickerText = resources.getString(R.string.notification_ticker_after)
        val title = resources.getString(R.string.notification_title_after)
        val content = resources.getString(R.string.notification_content_after)

        val tickerTemp = tickerText.insertX(dayOfAdvent)
        val titleTemp = title.insertX(dayOfAdvent)
        val messageTemp = content.insertX(dayOfAdvent)

        NotificationBoss.showNotificationForDoorsActivity(context, tickerTemp, titleTemp, messageTemp, R.string.notification_ticker_after)
    }

    companion object {
        /**
         * Shared with NotificationBoss, which uses these strings both to schedule and to cancel
         * alarms, so changing one changes which alarms match.
         */
        const val NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION = "net.selvalix.elf.notify_next_day"
        const val NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION = "net.selvalix.elf.notify_later_same_day"
    }
}

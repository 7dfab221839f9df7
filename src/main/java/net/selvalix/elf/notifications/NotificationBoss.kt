/*
 * Schedules the daily reminder alarms for the Advent season and builds the notification that opens
 * the doors screen. scheduleAlertsForNewNotifications first cancels both alarm actions. Then, if
 * isInActiveCalendarTime allows it, it sets a 7:00 alarm for tomorrow and, depending on the
 * current hour, one alarm for later today. Each alarm broadcasts one of the two
 * NotificationReceiver action strings. That receiver shows the notification and calls
 * scheduleAlertsForNewNotifications again, which keeps the chain going.
 */
package net.selvalix.elf.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.notifications.NotificationReceiver.Companion.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION
import net.selvalix.elf.notifications.NotificationReceiver.Companion.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION
import java.util.Calendar

class NotificationBoss(private val appContext: Context) {
    private var alarmManager: AlarmManager

    init {
        alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    fun scheduleAlertsForNewNotifications() {

        // Clears both actions first so repeated calls never stack alarms; outside the season this
        // leaves nothing scheduled.
        cancelAllExistingAlertsFromThisApp()

        var alarmTime: Long
        // Nothing is scheduled unless today or tomorrow is between 1 and 24 December.
        val activeCalendarTime = isInActiveCalendarTime()

        if (activeCalendarTime) {

            // Schedule the notification for 7am
            val cal7am = Calendar.getInstance()
            // Only hour and minute are set, so seconds and milliseconds stay those of now and the
            // trigger falls somewhere inside the minute 7:00.
            cal7am[Calendar.HOUR_OF_DAY] = 7
            cal7am[Calendar.MINUTE] = 0

            // Move to the next day
            cal7am.add(Calendar.DAY_OF_YEAR, 1)
            // Adding to DAY_OF_YEAR rolls the month and year over, so on 31 December this becomes
            // 7:00 on 1 January.
            alarmTime = cal7am.timeInMillis
            scheduleNotificationAlarm(appContext, alarmTime, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)

            // Before 8 o'clock remind again at 8:01,
            // otherwise before 17 o'clock remind at 17:01
            val currentHourOfTheDay = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            // At 6:30 this schedules 8:01 today with the morning action, and at 12:00 it schedules
            // 17:01 today with the later action; from 17:00 on no same-day alarm is set.
            if (currentHourOfTheDay < 8) {
                val cal8am = Calendar.getInstance()
                cal8am[Calendar.HOUR_OF_DAY] = 8
                cal8am[Calendar.MINUTE] = 1
                alarmTime = cal8am.timeInMillis
                // This uses the same action as the 7:00 alarm, so it takes that alarm's place;
                // once it fires, the receiver schedules the next 7:00 again.
                scheduleNotificationAlarm(appContext, alarmTime, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)
            } else if (currentHourOfTheDay < 17) {
                val cal5pm = Calendar.getInstance()
                cal5pm[Calendar.HOUR_OF_DAY] = 17
                cal5pm[Calendar.MINUTE] = 1
                // We check at 17:01
                alarmTime = cal5pm.timeInMillis
                scheduleNotificationAlarm(appContext, alarmTime, NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION)
            }
        }
    }

    companion object {
        /**
         * True when today or tomorrow is between 1 and 24 December. On 30 November tomorrow is 1
         * December, so it is true. On 24 December today is, so it is true too. On the 25th it is
         * false.
         */
        fun isInActiveCalendarTime(): Boolean =
                run {
                    val cal24 = Calendar.getInstance()
                    val todayIsActive = cal24[Calendar.MONTH] == Calendar.DECEMBER &&
                            cal24[Calendar.DAY_OF_MONTH] <= 24
                    cal24.add(Calendar.DAY_OF_YEAR, 1)
                    // && binds tighter than ||, so this is todayIsActive or (tomorrow is in
                    // December and on or before the 24th).
                    todayIsActive || cal24[Calendar.MONTH] == Calendar.DECEMBER &&
                            cal24[Calendar.DAY_OF_MONTH] <= 24
                }

        fun getPendingIntentForAction(appContext: Context, action: String): PendingIntent {
            val intent = Intent(action)
            // Request code 0 plus the action identify the PendingIntent, and FLAG_CANCEL_CURRENT
            // cancels any earlier one for the same action, so each action has at most one live
            // alarm.
            return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        fun showNotificationForDoorsActivity(
            context: Context,
            tickerText: CharSequence?,
            title: CharSequence?,
            content: CharSequence?,
            notificationId: Int) {
            // NEW_TASK lets the activity start from a context that is not an activity, such as the
            // broadcast receiver.
            val intent = Intent(context, DoorsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val notification = Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .setAutoCancel(true)
                .build()
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting again with the same id replaces the shown notification instead of adding a
            // second one.
            notificationManager.notify(notificationId, notification)
        }
    }

    private fun cancelAllExistingAlertsFromThisApp() {
        alarmManager.cancel(getPendingIntentForAction(appContext, NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION))
        alarmManager.cancel(getPendingIntentForAction(appContext, NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION))
    }

    private fun scheduleNotificationAlarm(appContext: Context, triggerAtTime: Long, action: String) {
        val pendingIntent = getPendingIntentForAction(appContext, action)
        alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC uses wall-clock time and does not wake the device; an alarm that falls due while the
        // device is asleep is delivered at the next wake-up.
        alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent)
    }

    fun cancelAnyActiveNotifications() {
    }
}

/*
 * Checks the reminder alarms that the calendar launch schedules and the notifications the receiver
 * posts when they fire, each test run once at the real date and once with Calendar.getInstance()
 * fixed to a December morning by on(). expectedAlarms() derives from the current hour and the
 * active rule the (action, minute) pairs the AlarmManager shadow should hold, and
 * scheduledAlarms() reads the same pairs back from the shadow. fire() broadcasts a receiver action
 * and idles so the receiver runs before the checks. The first test checks the morning and
 * afternoon texts and where the notification leads; the second stores today's door as OPENED and
 * expects no notification but the same rescheduled alarms.
 */
package net.selvalix.elf.notifications

import net.selvalix.elf.freshDatabase
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.dancingsquirrel.elf.R
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.holdRemoteSettingsFetch
import net.selvalix.elf.idle
import net.selvalix.elf.notifications.NotificationReceiver.Companion.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION as LATER
import net.selvalix.elf.notifications.NotificationReceiver.Companion.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION as NEXT
import net.selvalix.elf.startLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class RemindersTest {
    /**
     * Each test instance starts from a fresh database, before the doors table is read.
     */
    init { freshDatabase() }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each read takes the shadow of the service as it is at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * A getter reads the clock on each use, so inside on() it gives the mocked day.
     */
    private val today get() = Calendar.getInstance()[Calendar.DAY_OF_MONTH]

    /** The schedule's rule for the date: today or tomorrow within 1-24 December. */
    private val active get() = listOf(0, 1).any { days -> Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        .let { it[Calendar.MONTH] == Calendar.DECEMBER && it[Calendar.DAY_OF_MONTH] <= 24 } }

    /** The receiver also needs a door for today's day of month. */
    private val reminderDay get() = active && today <= 24

    /** 7:00 on the given day of this year's December, a date case beside the run's own date. */
    private fun december(day: Int) = Calendar.getInstance().apply { set(Calendar.MONTH, Calendar.DECEMBER); set(Calendar.DAY_OF_MONTH, day)
        set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 0) }

    /** Runs the block with the clock the app reads (Calendar.getInstance()) at the given time; null keeps the real one. */
    private fun on(time: Calendar?, block: () -> Unit) {
        // With no time given the block runs against the real clock.
        if (time == null) return block()
        // CALLS_REAL_METHODS keeps every other Calendar static real, and use() closes the static
        // mock after the block so later tests see the real clock.
        Mockito.mockStatic(Calendar::class.java, Mockito.CALLS_REAL_METHODS).use {
            // A clone for each call, because callers such as at() add days and set hours on the
            // returned Calendar; handing out the same object would move the fixed time for the
            // next caller.
            it.`when`<Calendar> { Calendar.getInstance() }.thenAnswer { time.clone() }
            block()
        }
    }

    /**
     * Times are compared to the minute, so alarms that differ only in seconds count as equal.
     */
    private fun minute(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ms))

    /**
     * Seconds are left from the current time, but minute() drops them.
     */
    private fun at(days: Int, hour: Int, min: Int) = minute(Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, min) }.timeInMillis)

    /** Before 8:00 the 8:01 alarm replaces tomorrow's 7:00 one (same PendingIntent); 8-16 h adds 17:01; later only 7:00 tomorrow. */
    private fun expectedAlarms(): Set<Pair<String, String>> {
        // Example: at 7:00 on 24 December the date is active and hour 7 < 8, giving only NEXT at
        // 08:01 that day; at 12:00 both NEXT at 07:00 tomorrow and LATER at 17:01 today; at 7:00
        // on 25 December neither today nor tomorrow is within 1-24 December, giving the empty set.
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        return when {
            !active -> emptySet()
            hour < 8 -> setOf(NEXT to at(0, 8, 1))
            hour < 17 -> setOf(NEXT to at(1, 7, 0), LATER to at(0, 17, 1))
            else -> setOf(NEXT to at(1, 7, 0))
        }
    }

    /**
     * Each alarm's action comes from the intent saved in its PendingIntent; a set, so the order in
     * which alarms were registered does not matter.
     */
    private fun scheduledAlarms() = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action!! to minute(it.triggerAtTime) }.toSet()

    private fun fire(action: String) {
        // An implicit broadcast of the action; the 0.1 s idle lets the receiver finish before the
        // checks.
        app.sendBroadcast(Intent(action))
        idle(0.1)
    }

    @Test
    fun calendarStartSchedulesRemindersThatNotifyForTodaysUntouchedDoor() = listOf(null, december(24)).forEach { time -> on(time) {
        // Clears notifications left from the first case, since both cases share the app.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        holdRemoteSettingsFetch()
        startLauncher()
        assertEquals(expectedAlarms(), scheduledAlarms())

        for ((action, texts) in listOf(
            NEXT to listOf(R.string.notification_ticker_morning, R.string.notification_title_morning, R.string.notification_content_morning),
            LATER to listOf(R.string.notification_ticker_after, R.string.notification_title_after, R.string.notification_content_after))) {
            fire(action)
            // The notification is looked up with the ticker string's resource id as its id.
            val n = notifications.getNotification(texts[0])
            // Outside a reminder day neither action posts a notification.
            if (!reminderDay) {
                assertEquals(null, n)
                continue
            }
            // "{x}" in each string is replaced by the day of month, so on 24 December it reads
            // "24".
            val expected = texts.map { app.getString(it).replace("{x}", today.toString()) }
            assertEquals(expected, listOf(n.tickerText, n.extras.getCharSequence(Notification.EXTRA_TITLE),
                n.extras.getCharSequence(Notification.EXTRA_TEXT)).map { it.toString() })
            // Tapping the notification opens the calendar screen.
            assertEquals(DoorsActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        }
        // One notification for each of the two actions on a reminder day.
        assertEquals(if (reminderDay) 2 else 0, notifications.size())
    } }

    @Test
    fun anOpenedDoorForTodayGetsNoReminderButEachAlarmSchedulesTheNextUntilChristmas() = listOf(null, december(25)).forEach { time -> on(time) {
        // When today's day of month has no door id, nothing is stored.
        Door.Id.getForDecemberDay(today)?.let { id ->
            val table = DoorsTable(app)
            table.update(table.getChristmasDoors()[id]!!.apply { state = Door.State.OPENED })
        }
        fire(NEXT)
        fire(LATER)
        assertEquals(0, notifications.size())
        // Firing both actions still leaves the schedule expectedAlarms() derives for the current
        // time.
        assertEquals(expectedAlarms(), scheduledAlarms())
    } }
}

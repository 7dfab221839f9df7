package net.selvalix.elf

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Landscape tablet display, as the stage screens are laid out for it. */
const val LANDSCAPE = "w1280dp-h800dp-land-mdpi"

/** Starts the manifest's launcher activity, as the launcher would. */
fun startLauncher(): ActivityController<Activity> {
    val context = RuntimeEnvironment.getApplication()
    val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
    val info = context.packageManager.queryIntentActivities(main, 0).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(info.name) as Class<Activity>
    return Robolectric.buildActivity(cls, main.setClassName(context, info.name)).setup()
}

/** Lets the main looper run for the given time (animations, fades, delayed posts). */
fun idle(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

/** The visible views below root, depth first. */
fun visibleViews(root: View): List<View> =
    if (!root.isShown) emptyList()
    else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleViews(g.getChildAt(it)) } } ?: emptyList())

fun visibleTexts(root: View): List<String> = visibleViews(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

/** The activity the given one started last, built and resumed. */
fun nextStartedActivity(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Opens a door's day screen as DoorsBoss.goToScreenForDoor does (DayActivity.launch) and lets its stage fade in. */
fun launchDayScreen(screen: Class<out net.selvalix.elf.puzzleactivity.DayActivity>, id: net.selvalix.elf.doorsactivity.Door.Id): Activity {
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    net.selvalix.elf.puzzleactivity.DayActivity.launch(from, screen, id)
    return nextStartedActivity(from).also { idle(1.0) }
}

/** The views on a ScreenHelper stage, bottom first. */
fun stageViews(activity: Activity): List<View> = activity.findViewById<ViewGroup>(com.dancingsquirrel.elf.R.id.rootFrameLayout)
    .let { stage -> (0 until stage.childCount).map { stage.getChildAt(it) } }

/** Where the point (x, y) of a ScreenHelper stage (1280x768 design units) lies in the activity's window. */
fun stageToWindow(activity: Activity, x: Float, y: Float): android.graphics.PointF {
    val root = activity.findViewById<View>(com.dancingsquirrel.elf.R.id.rootFrameLayout)
    val metrics = android.util.DisplayMetrics().also { @Suppress("DEPRECATION") activity.windowManager.defaultDisplay.getMetrics(it) }
    val at = IntArray(2).also { root.getLocationInWindow(it) }
    val scale = root.layoutParams.width / 1280f
    return android.graphics.PointF(at[0] + (metrics.widthPixels - root.layoutParams.width) / 2 + x * scale,
        at[1] + (metrics.heightPixels - root.layoutParams.height) / 2 + y * scale)
}

/** One finger gesture through the activity's window along stage points: down at the first, moves, up at the last (one point: a tap). */
fun touchStage(activity: Activity, vararg points: Pair<Number, Number>) {
    val window = points.map { (x, y) -> stageToWindow(activity, x.toFloat(), y.toFloat()) }
    val actions = listOf(android.view.MotionEvent.ACTION_DOWN) + List(window.size - 1) { android.view.MotionEvent.ACTION_MOVE } +
        android.view.MotionEvent.ACTION_UP
    actions.forEachIndexed { i, action ->
        val p = window[minOf(i, window.size - 1)]
        val e = android.view.MotionEvent.obtain(0, i * 20L, action, p.x, p.y, 0)
        activity.dispatchTouchEvent(e)
        e.recycle()
    }
    idle(0.1)
}

/** On the paint menu: opens the part at the stage point, paints a cross through the drawing's canvas with the bucket at the given point, goes back; the menu that opens again. */
fun paintAPart(menu: Activity, part: Pair<Int, Int>, bucket: Pair<Int, Int>): Activity {
    touchStage(menu, part)
    idle(1.0)
    val drawing = nextStartedActivity(menu).also { idle(1.0) }
    touchStage(drawing, bucket)
    touchStage(drawing, 200 to 383, 400 to 383, 560 to 383, 920 to 383)
    touchStage(drawing, 560 to 100, 560 to 383, 560 to 680)
    drawing.onBackPressed()
    idle(1.0)
    return nextStartedActivity(drawing).also { idle(1.0) }
}

/** A finger tap through the activity's window at the centre of the view with the given id, as a user taps what the screen shows. */
fun tapInWindow(activity: Activity, id: Int) {
    val view = activity.findViewById<View>(id)
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
        val e = android.view.MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
        activity.dispatchTouchEvent(e)
        e.recycle()
    }
    idle(0.1)
}

/** Unless the test pointed the remote settings at a server (Settings' remote command), marks them as just fetched, so starting the calendar reaches no network. */
fun holdRemoteSettingsFetch() = net.selvalix.elf.main.Settings(RuntimeEnvironment.getApplication()).run {
    if (getRemoteCommand() == null) storeLastDownloadRequestTime()
}

/** AkalDatabase keeps one helper for the whole process; each test starts on the fresh database of its own application. */
fun freshDatabase() = net.selvalix.elf.db.AkalDatabase::class.java.getDeclaredField("singletonDatabase").run {
    isAccessible = true
    set(null, null)
}

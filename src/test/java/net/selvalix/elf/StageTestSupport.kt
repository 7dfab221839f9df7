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

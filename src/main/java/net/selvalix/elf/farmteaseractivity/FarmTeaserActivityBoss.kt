/*
 * Builds and drives the farm teaser stage. Each onResume records the showing in Settings, builds
 * the scene from farm.svg with an inflated teaser layout pinned to the bottom, and fades it in
 * before the narrator takes input. A tap on the root opens the market for the farm app and then
 * goes back, while back presses go to the narrator. The one handler holds delayed success-dialog
 * posts until releaseSounds cancels them.
 */
package net.selvalix.elf.farmteaseractivity

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dancingsquirrel.elf.R
import net.selvalix.common.BackButtonListener
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.PromoUtils
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity

class FarmTeaserActivityBoss(private val activity: DayActivity) :
    View.OnClickListener,
    BackButtonListener {
    private val sceneRootDir = "farm"
    private val screenHelper = ScreenHelper(activity, sceneRootDir)
    private val rootView = screenHelper.rootView
    private val topButtonBoss = StageButtonsBoss(activity)
    private val narratorBoss: NarratorBoss
    private val handler: Handler?

    init {
        // The narrator's end callback starts the activity's fade-out, which calls startFadingOut
        // here and ends by launching DoorsActivity.
        narratorBoss = NarratorBoss(activity, screenHelper.rootView, NarratorBoss.StoryPage.FARM) { activity.startFadingOut() }
        topButtonBoss.addButtons(narratorBoss,true)
        handler = Handler()
    }

    private fun generateViews(rootView: FrameLayout) {
        val scaleFactor = screenHelper.scaleFactor
        val applicationContext = activity.applicationContext

        // The svg is read from the scene's asset folder, scaled by the screen's scale factor.
        val parser = FarmTeaserParser(applicationContext, scaleFactor, "$sceneRootDir/farm.svg")

        val backgroundImages = parser.backgroundImages
        for(image in backgroundImages) {
            screenHelper.addImageView(image)
        }

        // Foreground images are added after the background ones.
        val foregroundImages = parser.foregroundImages
        for(image in foregroundImages) {
            screenHelper.addImageView(image)
        }

        // add the teaser views on top of the scene
        val root = screenHelper.rootView

        val density = activity.resources.displayMetrics.density
        val teaserViews = View.inflate(activity, R.layout.farm_teaser_views, null)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM)
        // 20 dp turned into pixels, so at a density of 2.0 the margin is 40 px.
        layoutParams.bottomMargin = (20 * density).toInt()
        root.addView(teaserViews,layoutParams)
        // Any tap on the root that no child consumes reaches onClick.
        root.setOnClickListener(this)

        System.gc()
    }

    fun startFadingOut() {
        screenHelper.fadeOutStage { DoorsActivity.launch(activity) }
    }

    fun onResume() {

        val settings = Settings(activity)
        settings.storeLastTimeFarmTeaserWasShown()
        settings.inc_timesFarmTeaserLaunchedFromDoorsActivity()

        System.gc()
        screenHelper.onResume()
        narratorBoss.show(false)
        generateViews(rootView)
        // The narrator may take input only once the fade-in has finished.
        screenHelper.fadeInStage { narratorBoss.allowInput() }
    }

    fun scheduleSuccessDialog(delay: Long) {
        // The delay is in milliseconds, and the post runs on the thread that built this object.
        handler?.postDelayed({ showSuccessDialog() }, delay)
    }

    protected fun showSuccessDialog() {
        narratorBoss.showSuccessView(null)
    }

    fun releaseSounds() {
        // A null token removes every pending callback and message on this handler.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Empties the stage, which onResume builds again.
     */
    fun freeAllBitmaps() = screenHelper.freeAllBitmaps()

    override fun onClick(v: View) {
        PromoUtils.openMarketForFarmApp(activity, AppGlobalFlags.monetizationType)
        // After the market opens, the screen closes the same way a back press would close it.
        activity.onBackPressed()
    }

    override fun onBackPressedAndReturnTrueIfConsumed(): Boolean = narratorBoss.onBackPressedAndReturnTrueIfConsumed()
}

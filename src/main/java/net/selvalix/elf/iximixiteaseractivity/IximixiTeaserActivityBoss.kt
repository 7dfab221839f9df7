/*
 * Builds the teaser stage each time the activity resumes. It records the launch in Settings, loads
 * the background images from the SVG and shows the German or English one based on the device
 * locale. It also adds an inflated view at the bottom and fades the stage in. A tap anywhere on
 * the root opens the market page and then goes back. freeAllBitmaps empties the stage on pause, so
 * onResume must rebuild it.
 */
package net.selvalix.elf.iximixiteaseractivity

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import net.selvalix.common.BackButtonListener
import net.selvalix.common.show
import net.selvalix.elf.Language
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.PromoUtils
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.main.Settings
import net.selvalix.elf.main.StageButtonsBoss
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.DayActivity
import selvalix.common.ui.utils.gone
import java.util.Locale

class IximixiTeaserActivityBoss(private val activity: DayActivity) : View.OnClickListener, BackButtonListener {

    private val svgFileName = "xt/xt.svg"
    private val sceneRootDir = "xt"
    private val screenHelper = ScreenHelper(activity, sceneRootDir)
    private val rootView = screenHelper.rootView

    private var germanImageView: ImageView? = null
    private var englishImageView: ImageView? = null

    private val topButtonBoss: StageButtonsBoss = StageButtonsBoss(activity)
    /**
     * Only releaseSounds uses the handler here, to clear its pending callbacks and messages.
     */
    private val handler: Handler?
    private val narratorBoss: NarratorBoss

    init {
        val page = NarratorBoss.StoryPage.FARM
        // When the narrator finishes, it starts the activity fade-out, which leads on to
        // DoorsActivity.
        narratorBoss = NarratorBoss(activity, screenHelper.rootView, page) { activity.startFadingOut() }
        // The top buttons are added once here, not on every resume, and the story button is
        // hidden.
        topButtonBoss.addButtons(null, true)
        topButtonBoss.hideStoryButton()
        handler = Handler()

    }

    private fun generateViews(rootView: FrameLayout?) {
        val scaleFactor = screenHelper.scaleFactor

        val loader = IximixiTeaserSvgFileLoader.createLoader(activity, scaleFactor, svgFileName)

        // Only the images named bgde and bgen are kept, and both start hidden; any other
        // background image is not added.
        for (image in loader.backgroundImages) {
            val filenameWithoutExtension = image.filenameWithoutExtension
            if (filenameWithoutExtension == "bgde") {
                germanImageView = screenHelper.addImageView(image)
                germanImageView!!.gone()
            } else if (filenameWithoutExtension == "bgen") {
                englishImageView = screenHelper.addImageView(image)
                englishImageView!!.gone()
            }
        }

        val screenRootView = screenHelper.rootView

        val outerView = View.inflate(activity, R.layout.iximixi_teaser_views, null)
        val outerViewParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)

        val density = activity.resources.displayMetrics.density
        // A 20dp margin, e.g. 40 px at density 2.0.
        val extraMarginBottom: Int = (20 * density).toInt()
        outerViewParams.bottomMargin = extraMarginBottom
        screenRootView.addView(outerView, outerViewParams)
        screenRootView.setOnClickListener(this)

        val language = Locale.getDefault().language
        // Any language other than German falls back to the English image; if the SVG lacks the
        // chosen image, the !! on the next line throws.
        val imageView = if (Language.parseFromLa2(language) == Language.GERMAN) {
            germanImageView
        } else {
            englishImageView
        }
        imageView!!.show()
        System.gc()
    }

    fun startFadingOut() {
        screenHelper.fadeOutStage { DoorsActivity.launch(activity) }
    }

    fun onResume() {
        val settings = Settings(activity)
        // Settings are updated on every resume, so the launch count grows each time the user
        // returns to this screen, not just on the first start.
        settings.storeLastTimeIximixiTeaserWasShown()
        settings.inc_timesIximixiTeaserLaunched()
        System.gc()

        screenHelper.onResume()
        generateViews(rootView)
        // Input is allowed only after the fade-in has finished.
        screenHelper.fadeInStage { narratorBoss.allowInput() }
    }

    private fun showSuccessDialog() {
        narratorBoss.showSuccessView(null)
    }

    fun releaseSounds() {
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Empties the stage, which onResume builds again.
     */
    fun freeAllBitmaps() = screenHelper.freeAllBitmaps()

    /**
     * Any click on the root opens the market and then leaves the screen as a back press would.
     */
    override fun onClick(v: View) {
        PromoUtils.openMarketForIximixiXmasApp(activity)
        activity.onBackPressed()
    }

    override fun onBackPressedAndReturnTrueIfConsumed(): Boolean {
        // Returns true only when the narrator has handled the back press itself.
        return narratorBoss.onBackPressedAndReturnTrueIfConsumed()
    }
}

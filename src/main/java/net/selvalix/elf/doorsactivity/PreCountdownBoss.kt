/*
 * Picks one of four layouts for the doors screen's countdown and corner buttons from the days left
 * until Christmas, launch counters and flags in Settings, and which doors are opened. The owner
 * calls update(). It chooses a CornerButtonsMode and decides whether the thanksgiving button
 * should show the iximixi image instead. It passes both to setupButtons, which hides every view it
 * manages and then shows and wires only the views for that mode. Taps can reveal an elf hint,
 * launch a thanksgiving puzzle door, open FarmTeaserActivity or open IximixiTeaserActivity. Puzzle
 * and teaser launches run through afterFadeOutLauncher.
 */
package net.selvalix.elf.doorsactivity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dancingsquirrel.elf.R

import java.util.HashMap

import net.selvalix.common.StringFormatUtils
import net.selvalix.common.daysUntilChristmas
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.farmteaseractivity.FarmTeaserActivity
import net.selvalix.elf.iximixiteaseractivity.IximixiTeaserActivity
import net.selvalix.elf.main.Settings
import net.selvalix.elf.puzzleactivity.PuzzleActivity

class PreCountdownBoss(private val activity: Activity,
                       private val afterFadeOutLauncher: DoorsActivity.AfterFadeOutLauncher,
                       private val doorsTable: DoorsTable,
                       private val settings: Settings) {

    private val countdownBubbleTextView: TextView
    private val elfBoyView: View
    private val elfBoyBubbleView: View
    private val elfBoyTextView: TextView
    private val preCountdownRootView: View
    private val thx_button_in_corner_with_text_imageview: View
    private val thx_button_in_corner_bubble: View
    private val thx_button_in_corner_textview: View
    private val thanksgivingButton: ImageView
    private val farmButton: View

    /**
     * The lookups search the activity's current view hierarchy, so construct this only after the
     * content view holding these ids is set. countdownBubbleTextView is searched inside
     * preCountdownRoot only.
     */
    init {
        preCountdownRootView = activity.findViewById(R.id.preCountdownRoot)
        countdownBubbleTextView = preCountdownRootView.findViewById(R.id.preCountdownCountdownTextView)
        elfBoyView = activity.findViewById(R.id.preCountdownElfBoyView)
        elfBoyBubbleView = activity.findViewById(R.id.preCountdownLeftBubbleView)
        elfBoyTextView = activity.findViewById(R.id.preCountdownKeyHintTextView)
        farmButton = activity.findViewById(R.id.farmButton)
        thanksgivingButton = activity.findViewById(R.id.thanksgivingButton)
        thx_button_in_corner_with_text_imageview = activity.findViewById(R.id.thx_button_in_corner_with_text_imageview)
        thx_button_in_corner_bubble = activity.findViewById(R.id.thx_button_in_corner_bubble)
        thx_button_in_corner_textview = activity.findViewById(R.id.thx_button_in_corner_textview)
    }

    /**
     * Recomputes everything from the current time, Settings and door states on each call, so
     * calling it again after a counter changes or a door opens refreshes the screen.
     */
    fun update() {
        val buttonsMode = determineCornerButtonsMode(doorsTable, settings)

        // Milliseconds since the stored timestamp, converted to hours. For example, a gap of
        // 28,800,000 ms gives 8.0, which passes the 7-hour check below.
        val hoursFromTheLastTimeTheTeaserWasShown = (System.currentTimeMillis() - settings.getLastTimeIximixiTeaserWasShown()) / 1000.0 / 3600.0
        val wasLastTimeTheTeaserShownMoreThanXHoursAgo = 7 < hoursFromTheLastTimeTheTeaserWasShown
        val isIximixiInstalled = settings.getFlag_isIximixiInstalled()
        val hasIximixiTeaserBeenLaunchedOften = settings.get_timesIximixiTeaserLaunched() > 3

        // All five conditions must hold. The result matters only in the two modes that call
        // showThanksgivingButton, where it swaps both the image and the click target.
        val shouldShowIximixiButton = isInChristmasTime()
                && wasLastTimeTheTeaserShownMoreThanXHoursAgo
                && !isIximixiInstalled
                && !hasIximixiTeaserBeenLaunchedOften
                && wasDoor10Opened()

        setupButtons(buttonsMode, shouldShowIximixiButton)
    }

    /**
     * Any state other than UNTOUCHED counts as opened. The `!!` throws NullPointerException if the
     * Christmas doors map has no DOOR10.
     */
    private fun wasDoor10Opened(): Boolean {
        val door10 = doorsTable.getChristmasDoors()[Door.Id.DOOR10]!!
        return door10.stateIs(Door.State.UNTOUCHED).not()
    }

    /**
     * The branches are tested in order, so earlier modes win. daysUntilCalendarStart is
     * daysUntilChristmas minus 23. With 30 days left it is 7, which gives PRE_COUNTDOWN. With 20
     * days left it is -3, and 20 > 17 selects the text mode only while the thanksgiving special
     * has been launched fewer than 2 times. Otherwise the farm check decides.
     */
    private fun determineCornerButtonsMode(doorsTable: DoorsTable, settings: Settings): PreCountdownBoss.CornerButtonsMode {
        val daysUntilChristmas = daysUntilChristmas
        val daysUntilCalendarStart = daysUntilChristmas + 1 - 24

        return when {
            daysUntilCalendarStart > 0 -> PreCountdownBoss.CornerButtonsMode.PRE_COUNTDOWN
            daysUntilChristmas > 17 && settings.get_timesThanksgivingSpecialLaunched() < 2 -> PreCountdownBoss.CornerButtonsMode.IN_DECEMBER_SHOW_THX_BUTTON_WITH_TEXT
            shouldShowFarmButton(doorsTable, settings) -> PreCountdownBoss.CornerButtonsMode.SHOW_FARM_BUTTON_AND_THX_BUTTON_IN_MIDDLE
            else -> PreCountdownBoss.CornerButtonsMode.SHOW_ONLY_THX_BUTTON_IN_LEFT_BOTTOM_CORNER
        }
    }

    /**
     * Hiding every view first keeps nothing from an earlier mode visible. It also collapses the
     * elf hint, so the next tap shows it again before anything launches.
     */
    private fun setupButtons(buttonsMode: CornerButtonsMode, shouldShowIximixiButton: Boolean) {
        thanksgivingButton.visibility = View.GONE
        farmButton.visibility = View.GONE
        preCountdownRootView.visibility = View.GONE
        elfBoyView.visibility = View.GONE
        elfBoyBubbleView.visibility = View.GONE
        elfBoyTextView.visibility = View.GONE
        thx_button_in_corner_with_text_imageview.visibility = View.GONE
        thx_button_in_corner_bubble.visibility = View.GONE
        thx_button_in_corner_textview.visibility = View.GONE

        when (buttonsMode) {
            PreCountdownBoss.CornerButtonsMode.PRE_COUNTDOWN -> {
                val daysUntilChristmas = daysUntilChristmas
                val daysUntilCalendarStart = daysUntilChristmas + 1 - 24

                // This repeats the check in determineCornerButtonsMode, so the countdown shows
                // only while the calendar start is still ahead.
                if (daysUntilCalendarStart > 0) {
                    preCountdownRootView.visibility = View.VISIBLE
                    preCountdownRootView.setOnClickListener { onScreenClicked() }

                    updateCountdownText(daysUntilCalendarStart, daysUntilChristmas)
                }
            }
            PreCountdownBoss.CornerButtonsMode.IN_DECEMBER_SHOW_THX_BUTTON_WITH_TEXT -> {
                thx_button_in_corner_with_text_imageview.visibility = View.VISIBLE
                thx_button_in_corner_bubble.visibility = View.VISIBLE
                thx_button_in_corner_textview.visibility = View.VISIBLE
                // Uses the same two-step tap as the countdown: the first tap shows the elf hint,
                // and the second launches the thanksgiving puzzle.
                thx_button_in_corner_with_text_imageview.setOnClickListener { onScreenClicked() }
            }
            PreCountdownBoss.CornerButtonsMode.SHOW_FARM_BUTTON_AND_THX_BUTTON_IN_MIDDLE -> {
                showThanksgivingButton(PreCountdownBoss.ThxButtonPosition.LEFT_SIDE_OF_SCREEN_CENTERED_VERTICALLY, shouldShowIximixiButton)

                farmButton.visibility = View.VISIBLE
                farmButton.setOnClickListener { FarmTeaserActivity.launch(activity) }
                // Moves the farm button to the top of its parent's drawing order, so it draws
                // above any sibling it overlaps.
                farmButton.bringToFront()
            }
            PreCountdownBoss.CornerButtonsMode.SHOW_ONLY_THX_BUTTON_IN_LEFT_BOTTOM_CORNER -> {
                showThanksgivingButton(PreCountdownBoss.ThxButtonPosition.BOTTOM_LEFT_CORNER, shouldShowIximixiButton)
            }
        }
    }

    private fun showElfBoy() {
        elfBoyView.visibility = View.VISIBLE
        elfBoyBubbleView.visibility = View.VISIBLE
        elfBoyTextView.visibility = View.VISIBLE
    }

    /**
     * Returns false whenever the installed flag is set. Otherwise it is true once door 24 is in
     * any state but UNTOUCHED, and the `!!` requires DOOR24 in the map.
     */
    private fun shouldShowFarmButton(doorsTable: DoorsTable, settings: Settings): Boolean {
        val isFarmFriendsInstalled = settings.getFlag_isFarmFriendsInstalled()
        if (isFarmFriendsInstalled) {
            return false
        }
        val isDoor24Opened = doorsTable.getChristmasDoors()[Door.Id.DOOR24]!!.stateIs(Door.State.UNTOUCHED).not()
        return isDoor24Opened
    }

    /**
     * Fills the named placeholders of pre_countdown_text with both counts. For example, 30 days to
     * Christmas gives days_until_calendar_start 7 and days_until_xmas 30.
     */
    private fun updateCountdownText(daysUntilCalendarStart: Int, daysUntilChristmas: Int) {
        val res = activity.resources
        val template = res.getString(R.string.pre_countdown_text)

        val replacements = HashMap<String, String>()

        replacements["days_until_calendar_start"] = daysUntilCalendarStart.toString()

        replacements["days_until_xmas"] = daysUntilChristmas.toString()

        val formattedText = StringFormatUtils.formatTemplateWithReplacements(template, replacements, 2f)
        countdownBubbleTextView.text = formattedText
    }

    /**
     * While the elf is hidden, a tap only shows him with the first-doors hint and stores that
     * string id in the text view's tag. A tap while he is visible launches the thanksgiving
     * puzzle, never IximixiTeaserActivity.
     */
    private fun onScreenClicked() {
        if (elfBoyView.visibility != View.VISIBLE) {
            showElfBoy()
            elfBoyTextView.setText(R.string.pre_countdown_first_doors_hint)
            elfBoyTextView.tag = R.string.pre_countdown_first_doors_hint
        } else {
            onThanksgivingViewClicked(false)
        }
    }

    /**
     * True only when the last update chose PRE_COUNTDOWN, because setupButtons hides the root in
     * every other mode.
     */
    fun isCountdownVisible(): Boolean {
        return preCountdownRootView.visibility == View.VISIBLE
    }

    /**
     * Edits the existing params in place, so the cast requires a RelativeLayout parent. The params
     * persist across updates, so each position first clears the other position's vertical rule
     * with addRule(rule, 0). Without that, switching modes would leave both CENTER_VERTICAL and
     * ALIGN_PARENT_BOTTOM set.
     */
    private fun showThanksgivingButton(whereToShow: ThxButtonPosition, shouldShowIximixiButton: Boolean) {
        val buttonLayoutParams = thanksgivingButton.layoutParams as RelativeLayout.LayoutParams

        when (whereToShow) {
            PreCountdownBoss.ThxButtonPosition.LEFT_SIDE_OF_SCREEN_CENTERED_VERTICALLY -> {
                if (shouldShowIximixiButton) {
                    thanksgivingButton.setImageResource(R.drawable.iximixi_button__vertically_centered)
                } else {
                    thanksgivingButton.setImageResource(R.drawable.thanksgiving_button__vertically_centered)
                }

                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
                buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            PreCountdownBoss.ThxButtonPosition.BOTTOM_LEFT_CORNER -> {
                if (shouldShowIximixiButton) {
                    thanksgivingButton.setImageResource(R.drawable.iximixi_button__in_corner_small)
                } else {
                    thanksgivingButton.setImageResource(R.drawable.thanksgiving_button__in_corner_small)
                }

                buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0)
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // Assigning the params back makes the view request a new layout, so the changed rules take
        // effect.
        thanksgivingButton.layoutParams = buttonLayoutParams

        thanksgivingButton.visibility = View.VISIBLE
        // The lambda captures shouldShowIximixiButton as it is now, and a later update replaces
        // the listener.
        thanksgivingButton.setOnClickListener { onThanksgivingViewClicked(shouldShowIximixiButton) }
    }

    /**
     * Launches the first thanksgiving door that is not completed: DINE unless it is COMPLETED,
     * otherwise SLEEP. The counter raised here feeds the fewer-than-2 test in
     * determineCornerButtonsMode, so after two launches the text mode is skipped. The iximixi
     * branch changes no counter here.
     */
    private fun onThanksgivingViewClicked(shouldShowIximixiButton: Boolean) {
        if (!shouldShowIximixiButton) {
            val firstThanksgivingDoorId = if (doorsTable.allDoors[Door.Id.THANKSGIVING_01_DINE]!!.stateIs(Door.State.COMPLETED).not()) {
                Door.Id.THANKSGIVING_01_DINE
            } else {
                Door.Id.THANKSGIVING_02_SLEEP
            }

            settings.inc_timesThanksgivingSpecialLaunched()

            afterFadeOutLauncher.fadeOutAndRun { PuzzleActivity.launch(activity, firstThanksgivingDoorId) }
        } else {
            afterFadeOutLauncher.fadeOutAndRun { IximixiTeaserActivity.launch(activity) }
        }
    }

    /**
     * Listed values carry no priority; determineCornerButtonsMode's branch order decides which one
     * applies.
     */
    enum class CornerButtonsMode {
        PRE_COUNTDOWN,
        IN_DECEMBER_SHOW_THX_BUTTON_WITH_TEXT,
        SHOW_ONLY_THX_BUTTON_IN_LEFT_BOTTOM_CORNER,
        SHOW_FARM_BUTTON_AND_THX_BUTTON_IN_MIDDLE
    }

    enum class ThxButtonPosition {
        BOTTOM_LEFT_CORNER,
        LEFT_SIDE_OF_SCREEN_CENTERED_VERTICALLY
    }
}

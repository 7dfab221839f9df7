/*
 * Shows a menu screen whose buttons each open one shared in-app popup, then runs the action tied
 * to that popup. A single click listener maps the tapped view's id to a MenuItem through findEnum
 * and passes it to showMenuPopup. That method records currentPopup, fills the popup's title, body
 * and button text in setPopupStrings, and makes the popup visible. The underlined popup button
 * calls onMainAction, which branches on currentPopup, so currentPopup must be set before that
 * button is reachable. Intent extras added by the companion launch helpers can open the rating or
 * upgrade popup at the end of onCreate.
 */
package net.selvalix.elf.menuactivity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.db.DoorsTable
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.doorsactivity.DoorsActivity
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.MetricsActivity
import net.selvalix.elf.main.PromoUtils
import net.selvalix.elf.main.Settings
import net.selvalix.privacy.PrivacyPolicyHelper

class MenuActivity: MetricsActivity() {
    /**
     * Item whose popup was last shown; it keeps its value after the popup is hidden and is read by
     * onMainAction and onPopUpTouched.
     */
    private var currentPopup: MenuItem? = null
    private lateinit var buttonClickedListener: View.OnClickListener
    private lateinit var popupView: View
    private lateinit var exitPopupButton: View
    private lateinit var mainActionButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_screen)
        val rateButton = findViewById<View>(R.id.rateButton)
        if (AppGlobalFlags.shouldSendUserToRateActivity()) {
            rateButton.visibility = View.VISIBLE;
        } else {
            rateButton.visibility = View.GONE;
        }
        findViewById<View>(R.id.upgradeButton).visibility = View.GONE
        // One listener serves every button; findEnum throws if a clicked view's id matches no
        // MenuItem, but only the views registered in the loop below get this listener.
        buttonClickedListener = View.OnClickListener { v: View -> showMenuPopup(MenuItem.findEnum(v.id)) }
        // Every MenuItem's view gets the shared listener, including the hidden upgrade button; the
        // sharing ones are stripped again by maybeHideSharingItems at the end of onCreate.
        for (menuItem in MenuItem.values()) {
            val view = findViewById<View>(menuItem.buttonViewId)
            view.setOnClickListener(buttonClickedListener)
        }
        isBackButtonLocked = false
        popupView = findViewById(R.id.popupRootView)
        // Returning true consumes every touch on the popup root, so views beneath it receive none
        // while the popup is shown.
        popupView.setOnTouchListener { v, event ->
            onPopUpTouched()
            true // consume touch event
        }
        exitPopupButton = findViewById(R.id.exitPopup)
        exitPopupButton.setOnClickListener { view -> exitPopup() }
        mainActionButton = findViewById(R.id.popButtonTextView)
        // OR-ing in the underline flag keeps the view's existing paint flags.
        mainActionButton.paintFlags = mainActionButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mainActionButton.setOnClickListener { view -> onMainAction() }
        // The rating extra is checked first, so an intent carrying both extras opens only the
        // rating popup.
        if (intent.hasExtra(LAUNCH_RATING_SCREEN) && intent.getBooleanExtra(LAUNCH_RATING_SCREEN, false)) {
            showMenuPopup(MenuItem.RATE)
        } else if (intent.hasExtra(LAUNCH_UPGRADE_SCREEN) && intent.getBooleanExtra(LAUNCH_UPGRADE_SCREEN, false)) {
            showMenuPopup(MenuItem.UPGRADE)
        }
        // Runs after the listener loop so the share, tweet and email buttons lose both their
        // visibility and the listener set on them above.
        maybeHideSharingItems()
    }

    private fun maybeHideSharingItems() {
        // Hide the sharing and email buttons.
        val items = arrayOf(MenuItem.SHARE, MenuItem.TWITTER, MenuItem.EMAIL)
        for (item in items) {
            val view = findViewById<View>(item.buttonViewId)
            view.visibility = View.GONE
            view.setOnClickListener(null)
            view.setOnTouchListener(null)
        }
    }

    private fun onPopUpTouched() {
        // Only the upgrade popup treats a tap anywhere on it as pressing its main button; for
        // other items the touches are consumed with no effect.
        if (popupView.visibility == View.VISIBLE && currentPopup === MenuItem.UPGRADE) {
            popupView.visibility = View.GONE
            onMainAction()
        }
    }

    /**
     * Each entry ties a menu choice to the id of its button view; findEnum searches these ids in
     * declaration order.
     */
    enum class MenuItem(var buttonViewId: Int) {
        UPGRADE(R.id.upgradeButton),
        RATE(R.id.rateButton),
        SHARE(R.id.shareButton),
        TWITTER(R.id.twitterButton),
        PRIVACY(R.id.privacyButton),

        ABOUT(R.id.aboutButton),
        CONTACT(R.id.contactButton),
        EMAIL(R.id.emailButton), RESET(R.id.resetButton);

        companion object {
            /**
             * Example: the view with id R.id.resetButton yields RESET; an id not listed in the
             * enum throws RuntimeException.
             */
            fun findEnum(buttonId: Int): MenuItem {
                for (item in values()) {
                    if (buttonId == item.buttonViewId) {
                        return item
                    }
                }
                throw RuntimeException("Could not find view for buttonId=" + buttonId)
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open popup; only when none is shown does it launch DoorsActivity
        // and then run the default back handling.
        if (popupView.visibility == View.VISIBLE) {
            exitPopup()
        } else {
            DoorsActivity.launch(this)
            super.onBackPressed()
        }
    }

    protected fun showMenuPopup(menuItem: MenuItem) {
        // PRIVACY opens the privacy policy directly, leaving currentPopup and the popup view
        // untouched.
        if (menuItem == MenuItem.PRIVACY) {
            PrivacyPolicyHelper(this).sendUserToPrivacyPolicy()
        } else {
            currentPopup = menuItem
            setPopupStrings(menuItem)
            popupView.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the three popup text views on each call and sets them from string resources chosen
     * by the item; PRIVACY falls through to the empty branch.
     */
    private fun setPopupStrings(menuItem: MenuItem) {
        val titleView = findViewById<TextView>(R.id.popTitleTextView)
        val bodyView = findViewById<TextView>(R.id.popBodyTextView)
        val buttonView = findViewById<TextView>(R.id.popButtonTextView)
        when (menuItem) {
            MenuItem.ABOUT -> {
                titleView.setText(R.string.about_title)
                bodyView.setText(R.string.about_text)
                buttonView.setText(R.string.about_button)
            }
            MenuItem.SHARE -> {
                titleView.setText(R.string.share_title)
                bodyView.setText(R.string.share_text)
                buttonView.setText(R.string.share_button)
            }
            MenuItem.TWITTER -> {
                titleView.setText(R.string.twitter_title)
                bodyView.setText(R.string.twitter_text)
                buttonView.setText(R.string.twitter_button)
            }
            MenuItem.UPGRADE -> {
                titleView.setText(R.string.menu_item__upgrade)
                bodyView.setText(R.string.ads_elf_upgrade_sentence)
                buttonView.setText(R.string.ads_elf_upgrade)
            }
            MenuItem.RATE -> {
                // For RATE the text depends on the target platform; on any other platform the
                // views keep whatever text an earlier popup left in them.
                val targetPlatform = AppGlobalFlags.currentTargetPlatform
                when (targetPlatform) {
                    AppGlobalFlags.TargetPlatform.KINDLE -> {
                        titleView.setText(R.string.rate_kindle_title)
                        bodyView.setText(R.string.rate_kindle_text)
                        buttonView.setText(R.string.rate_kindle_button)
                    }
                    AppGlobalFlags.TargetPlatform.GOOGLE_PLAY -> {
                        titleView.setText(R.string.rate_title)
                        bodyView.setText(R.string.rate_text)
                        buttonView.setText(R.string.rate_button)
                    }
                    else -> {}
                }
            }
            MenuItem.CONTACT -> {
                titleView.setText(R.string.contact_title)
                bodyView.setText(R.string.contact_text)
                buttonView.setText(R.string.contact_button)
            }
            MenuItem.EMAIL -> {
                titleView.setText(R.string.email_title)
                bodyView.setText(R.string.email_text)
                buttonView.setText(R.string.email_button)
            }
            MenuItem.RESET -> {
                titleView.setText(R.string.reset_title)
                bodyView.setText(R.string.reset_text)
                buttonView.setText(R.string.reset_button)
            }
            else -> {}
        }
    }

    private fun onMainAction() {
        // Dispatch uses currentPopup, the item last shown; every branch except PRIVACY logs an
        // event name before handing off to PromoUtils or resetDoorData.
        when (currentPopup) {
            // ABOUT and CONTACT share one action, emailing the creators.
            MenuItem.ABOUT,
            MenuItem.CONTACT -> {
                logEventWithoutParam("emailToCreators")
                PromoUtils.sendEmailToCreators(this)
            }
            MenuItem.SHARE -> {
                logEventWithoutParam("openFacebookSharingScreen")
                PromoUtils.openFacebookSharingScreen(this);
            }
            MenuItem.TWITTER -> {
                logEventWithoutParam("tweetingOpened")
                PromoUtils.openTwitterSharingScreen(this);
            }
            MenuItem.UPGRADE -> {
                logEventWithoutParam("openMarketToUpgradeToFullApp")
                PromoUtils.openMarketForFullApp(this);
            }
            MenuItem.RATE -> {
                val settings = Settings(this)
                val intent = getIntent()
                // The flag is stored only when this screen was opened with the rating extra, as
                // launchAndShowRatingMessage does; opening RATE from its menu button does not set
                // it.
                if (intent != null && intent.hasExtra(LAUNCH_RATING_SCREEN)) {
                    settings.setFlag_userWasSentToRateActivity()
                }
                logEventWithoutParam("openMarketToRateApp")
                PromoUtils.openMarketForThisApp(this)
            }
            MenuItem.EMAIL -> {
                logEventWithoutParam("sendEmailToFriends")
                PromoUtils.sendEmailToFriends(this)
            }
            MenuItem.RESET -> {
                logEventWithoutParam("resetCalendar")
                resetDoorData()
            }
            MenuItem.PRIVACY -> {
                PrivacyPolicyHelper(this).sendUserToPrivacyPolicy()
            }
            else -> {}
        }
    }

    /**
     * Sets every Christmas door back to UNTOUCHED and writes each one through DoorsTable, then
     * raises the DoorsActivity flag and closes this screen.
     */
    private fun resetDoorData() {
        // Reset the doors
        val doorsTable = DoorsTable(this)
        for (door in doorsTable.getChristmasDoors().values) {
            door.state = Door.State.UNTOUCHED
            doorsTable.update(door)
        }
        // wasJustReset is a static flag on DoorsActivity, set here before this screen finishes.
        DoorsActivity.wasJustReset = true
        finish()
    }

    /**
     * Only hides the view; currentPopup keeps its value until the next showMenuPopup.
     */
    private fun exitPopup() {
        popupView.visibility = View.GONE
    }

    companion object {
        const val LAUNCH_RATING_SCREEN = "LAUNCH_RATING_SCREEN"
        const val LAUNCH_UPGRADE_SCREEN = "LAUNCH_UPGRADE_SCREEN"
        /**
         * Builds an explicit intent for MenuActivity and, when extraName is given, adds it as a
         * true boolean extra that onCreate checks; with null, no popup opens at start.
         */
        private fun launchOrAgeGateAndThenLaunch(activity: Activity, extraName: String?) {
            val intent: Intent = Intent(activity, MenuActivity::class.java)
            if (extraName != null) {
                intent.putExtra(extraName, true)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun launch(activity: Activity) {
            launchOrAgeGateAndThenLaunch(activity, null)
        }

        fun launchAndShowRatingMessage(activity: Activity) {
            launchOrAgeGateAndThenLaunch(activity, LAUNCH_RATING_SCREEN)
        }
    }
}

/*
 * Persists the app's per-install state in one PrefsHelper store, keyed by the constants in the
 * companion object: a generated user UUID, launch timestamps, usage and teaser counters, one-shot
 * flags and a cached remote-command JSON. Each getter reads with a fixed default (0, false or
 * null), so callers get a defined value before anything is written. Timestamps are epoch
 * milliseconds from System.currentTimeMillis. The UUID method should run early on startup, because
 * it alone writes the first-launch time and the UUID that getUserCode returns.
 */
package net.selvalix.elf.main

import android.content.Context
import net.selvalix.common.PrefsHelper
import net.selvalix.common.agegateactivity.YearAndMonthAndDay
import java.util.UUID

class Settings(context: Context?) {

    /**
     * The !! makes a null context throw NullPointerException at construction, even though the
     * parameter type allows null.
     */
    private val prefsHelper: PrefsHelper = PrefsHelper(context!!, PREFERENCES_ID, Context.MODE_PRIVATE)

    /**
     * Callback fired from the branch of the UUID method that finds no stored UUID, so at most once
     * per stored UUID.
     */
    interface OnVeryFirstLaunchListener {
        fun onFirstLaunchEver()
    }

    @Synchronized fun getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(listener: OnVeryFirstLaunchListener?): UUID {
        var uuidString: String? = prefsHelper.getString(KEY_UUID, null)
        val uuid: UUID
        if (uuidString == null) {
            uuid = UUID.randomUUID()
            uuidString = uuid.toString()

            prefsHelper.setString(KEY_UUID, uuidString)
            // The first-launch time is written only here, together with the UUID.
            prefsHelper.saveLong(KEY_APP_FIRST_LAUNCH_ZEITPUNKT, System.currentTimeMillis())

            if (listener != null) {
                listener.onFirstLaunchEver()
            }
        } else {
            // UUID.fromString throws IllegalArgumentException if the stored string is not a valid
            // UUID.
            uuid = UUID.fromString(uuidString)
        }

        return uuid
    }

    /**
     * Shifts the previous last-launch time into the prior-to-last key before overwriting it with
     * now, so the first call stores 0 as prior. Example: stored last = 1000 and now = 5000 leave
     * prior = 1000 and last = 5000.
     */
    fun storeLastUsageTime() {
        val lastTime = prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0)
        prefsHelper.saveLong(KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT, lastTime)

        prefsHelper.saveLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, System.currentTimeMillis())
    }

    /**
     * Returns 0 if storeLastUsageTime has never run.
     */
    fun getLastUsageTime(): Long {
        return prefsHelper.getLong(KEY_APP_LAST_LAUNCH_ZEITPUNKT, 0)
    }

    fun getFlag_userWasForwardedToRateScreen(): Boolean {
        return prefsHelper.getBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, false)
    }

    fun setFlag_userWasSentToRateActivity() {
        prefsHelper.saveBoolean(KEY_USER_WAS_SENT_TO_RATE_ACTIVITY, true)
    }

    /**
     * Increments the stored count and returns the new value, so the first call returns 1.
     */
    fun incUsageCounter(): Int {
        var counter = prefsHelper.getInt(KEY_USAGE_COUNTER, 0)
        counter++
        prefsHelper.saveInt(KEY_USAGE_COUNTER, counter)
        return counter
    }

    fun getUsageCounter(): Int {
        return prefsHelper.getInt(KEY_USAGE_COUNTER, 0)
    }

    fun getFlag_userWasSentToMenuActivity(): Boolean {
        return prefsHelper.getBoolean(KEY_USER_WAS_SENT_TO_MENU_ACTIVITY, false)
    }

    fun setFlag_userWasSentToMenuActivity() {
        prefsHelper.saveBoolean(KEY_USER_WAS_SENT_TO_MENU_ACTIVITY, true)
    }

    fun getFlag_trialVersionFound(): Boolean {
        return prefsHelper.getBoolean(KEY_TRIAL_VERSION_FOUND, false)
    }

    fun setFlag_trialVersionFound() {
        prefsHelper.saveBoolean(KEY_TRIAL_VERSION_FOUND, true)
    }

    fun getRemoteCommand(): String? {
        return prefsHelper.getString(KEY_REMOTE_COMMAND, null)
    }

    fun setRemoteCommand(jsonRemoteCommand: String?) {
        // A null argument throws NullPointerException at the !! before anything is saved.
        prefsHelper.saveString(KEY_REMOTE_COMMAND, jsonRemoteCommand!!)
    }

    fun storeLastDownloadRequestTime() {
        prefsHelper.saveLong(KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST, System.currentTimeMillis())
    }

    fun getLastRemoteSettingsDowloadRequestTime(): Long {
        return prefsHelper.getLong(KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST, 0)
    }

    fun storeLastInterstitialTime() {
        prefsHelper.saveLong(KEY_APP_LAST_INTERSTITIAL_TIME, System.currentTimeMillis())
    }

    fun getLastInterstitialTime(): Long {
        return prefsHelper.getLong(KEY_APP_LAST_INTERSTITIAL_TIME, 0)
    }

    fun storeLastTimeFarmTeaserWasShown() {
        prefsHelper.saveLong(KEY_FARM_TEASER_SHOWN_ZEITPUNKT, System.currentTimeMillis())
    }

    fun getLastTimeFarmTeaserWasShown(): Long {
        return prefsHelper.getLong(KEY_FARM_TEASER_SHOWN_ZEITPUNKT, 0)
    }

    fun get_timesFarmTeaserLaunchedFromDoorsActivity(): Int {
        return prefsHelper.getInt(KEY_TIMES_USER_WAS_SENT_TO_FARM_TEASER, 0)
    }

    /**
     * Reads the stored count (0 when absent), adds one and saves it; unlike incUsageCounter, it
     * returns nothing.
     */
    fun inc_timesFarmTeaserLaunchedFromDoorsActivity() {
        var counter = prefsHelper.getInt(KEY_TIMES_USER_WAS_SENT_TO_FARM_TEASER, 0)
        prefsHelper.saveInt(KEY_TIMES_USER_WAS_SENT_TO_FARM_TEASER, ++counter)
    }

    fun storeLastTimeIximixiTeaserWasShown() {
        prefsHelper.saveLong(KEY_IXIMIXI_TEASER_SHOWN_ZEITPUNKT, System.currentTimeMillis())
    }

    fun getLastTimeIximixiTeaserWasShown(): Long {
        return prefsHelper.getLong(KEY_IXIMIXI_TEASER_SHOWN_ZEITPUNKT, 0)
    }

    fun get_timesIximixiTeaserLaunched(): Int {
        return prefsHelper.getInt(KEY_TIMES_IXIMIXI_TEASER_WAS_LAUNCHED, 0)
    }

    fun inc_timesIximixiTeaserLaunched() {
        var counter = prefsHelper.getInt(KEY_TIMES_IXIMIXI_TEASER_WAS_LAUNCHED, 0)
        prefsHelper.saveInt(KEY_TIMES_IXIMIXI_TEASER_WAS_LAUNCHED, ++counter)
    }

    fun get_timesThanksgivingSpecialLaunched(): Int {
        return prefsHelper.getInt(Settings.KEY_TIMES_THX_SPECIAL_LAUNCHED, 0)
    }

    fun inc_timesThanksgivingSpecialLaunched() {
        var counter = prefsHelper.getInt(Settings.KEY_TIMES_THX_SPECIAL_LAUNCHED, 0)
        prefsHelper.saveInt(Settings.KEY_TIMES_THX_SPECIAL_LAUNCHED, ++counter)
    }

    fun getFlag_isFarmFriendsInstalled(): Boolean {
        return prefsHelper.getBoolean(KEY_IS_FARM_FRIENDS_INSTALLED, false)
    }

    fun changeFlag_isFarmFriendsInstalled(changeTo: Boolean) {
        prefsHelper.saveBoolean(KEY_IS_FARM_FRIENDS_INSTALLED, changeTo)
    }

    fun changeFlag_isIximixiInstalled(changeTo: Boolean) {
        prefsHelper.saveBoolean(KEY_IS_IXIMIXI_FRIENDS_INSTALLED, changeTo)
    }

    fun getFlag_isIximixiInstalled(): Boolean {
        return prefsHelper.getBoolean(KEY_IS_IXIMIXI_FRIENDS_INSTALLED, false)
    }

    /**
     * Falls back to now when no first-launch time is stored, so the result is 0 until the UUID
     * method has stored one. Otherwise, first = 1000 and now = 61000 give 60000.
     */
    fun getTimeInMillisSinceFirstLaunch(): Long {
        val now = System.currentTimeMillis()
        val first = prefsHelper.getLong(KEY_APP_FIRST_LAUNCH_ZEITPUNKT, now)
        return now - first
    }

    /**
     * Returns the full stored UUID string, not the shorter hex code from toUserCode, and null
     * until the UUID method has stored one.
     */
    fun getUserCode(): String? {
        return prefsHelper.getString(KEY_UUID, null)
    }

    fun setUserBirthYearAndMonth(yearAndMonthAndDay: YearAndMonthAndDay) {
        prefsHelper.setString(KEY__USER_BIRTH_YEAR_AND_MONTH, yearAndMonthAndDay.encode())
    }

    /**
     * Returns null both when nothing was stored and when decode throws; the exception is only
     * printed, so callers cannot tell the two cases apart.
     */
    fun getUserBirthYearAndMonth(): YearAndMonthAndDay? {
        val encoded = prefsHelper.getString(KEY__USER_BIRTH_YEAR_AND_MONTH, null);
        var result: YearAndMonthAndDay? = null;
        if (encoded != null) {
            try {
                result = YearAndMonthAndDay.decode(encoded);
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
        return result;
    }

    companion object {
        /**
         * Every key below is read and written through the single PrefsHelper opened with this id
         * in the constructor.
         */
        private const val PREFERENCES_ID = "SCRONE_MAIN_SETTINGS"

        /**
         * Each key string equals its constant's name; changing a string makes values already saved
         * under the old key unreachable through this class.
         */
        private const val KEY_UUID = "KEY_UUID"

        /* Wann wurde diese App das erste mal gestartet? */
        private const val KEY_APP_FIRST_LAUNCH_ZEITPUNKT =
            "KEY_APP_FIRST_LAUNCH_ZEITPUNKT"

        /* Wann wurde diese App das letzte mal gestartet? */
        private const val KEY_APP_LAST_LAUNCH_ZEITPUNKT =
            "KEY_APP_LAST_LAUNCH_ZEITPUNKT"

        /* Wann vor der letzten APP-Verwendung wurde das letzte mal gestartet? */
        private const val KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT =
            "KEY_APP_PRIOR_TO_LAST_LAUNCH_ZEITPUNKT"

        /* Zeitpunkt, as dem wir zuletzt nach Fernbedienungs-Einstellungen gefragt haben */
        private const val KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST =
            "KEY_APP_LAST_REMOTE_SETTINGS_DOWNLOAD_REQUEST"

        /* Marker, ob der Nutzer zur Bewertungs-Activity geschickt wurde */
        const val KEY_USER_WAS_SENT_TO_RATE_ACTIVITY =
            "KEY_USER_WAS_SENT_TO_RATE_ACTIVITY"
        const val KEY_USER_WAS_SENT_TO_MENU_ACTIVITY =
            "KEY_USER_WAS_SENT_TO_MENU_ACTIVITY"

        private const val KEY_USAGE_COUNTER =
            "KEY_USAGE_COUNTER"

        /* Marker, ob eine Testversion gefunden wurde */
        const val KEY_TRIAL_VERSION_FOUND =
            "KEY_TRIAL_VERSION_FOUND"

        /* Hier wird die Fernbedienungs-Einstellungen als JSON gespeichert */
        const val KEY_REMOTE_COMMAND =
            "KEY_REMOTE_COMMAND"

        private const val KEY_APP_LAST_INTERSTITIAL_TIME =
            "KEY_APP_LAST_INTERSTITIAL_TIME"

        private const val KEY_FARM_TEASER_SHOWN_ZEITPUNKT =
            "KEY_FARM_TEASER_SHOWN_ZEITPUNKT"
        const val KEY_TIMES_USER_WAS_SENT_TO_FARM_TEASER =
            "KEY_TIMES_USER_WAS_SENT_TO_FARM_TEASER"
        private const val KEY_IXIMIXI_TEASER_SHOWN_ZEITPUNKT =
            "KEY_IXIMIXI_TEASER_SHOWN_ZEITPUNKT"
        private const val KEY_TIMES_IXIMIXI_TEASER_WAS_LAUNCHED =
            "KEY_TIMES_IXIMIXI_TEASER_WAS_LAUNCHED"

        // THANKSGIVING EASTER EGG
        const val KEY_TIMES_THX_SPECIAL_LAUNCHED = "KEY_TIMES_THX_SPECIAL_LAUNCHED"

        /* Marker, ob FarmFriends installiert ist */
        const val KEY_IS_FARM_FRIENDS_INSTALLED =
            "KEY_IS_FARM_FRIENDS_INSTALLED"

        /* Marker, ob Iximixi installiert ist */
        private const val KEY_IS_IXIMIXI_FRIENDS_INSTALLED =
            "KEY_IS_IXIMIXI_FRIENDS_INSTALLED"

        private const val KEY__USER_BIRTH_YEAR_AND_MONTH =
            "KEY__USER_BIRTH_YEAR_AND_MONTH"

        @JvmStatic
        fun toUserCode(uuid: UUID): String {
            // XORs the two 64-bit halves of the UUID into one long, folding 128 bits into 64, so
            // different UUIDs can give the same code. Example: most = 0x10 and least = 0x03 give
            // 0x13.
            val uuidCode = uuid.getLeastSignificantBits() xor uuid.getMostSignificantBits();
            // Long.toHexString treats the value as unsigned and drops leading zeros, so the code
            // has 1 to 16 lowercase hex digits; 0x13 becomes "13" and any negative value gives all
            // 16.
            return java.lang.Long.toHexString(uuidCode);
        }
    }
}

/*
 * Decides from timestamps stored in Settings when interstitials may appear. onInterstitialLaunched
 * records the show time, which shouldShowAnInterstitial later measures against.
 */
package net.selvalix.ads

import net.selvalix.common.DAYS
import net.selvalix.common.HOUR
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.AppGlobalFlags
import net.selvalix.elf.main.Settings

class InterstitialLimiter(private val settings: Settings) {

    fun shouldShowAnInterstitial(): Boolean {
        // While APP_IS_BEING_DEBUGGED is set, the time-gap check is skipped.
        if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) return true
        val currentTime = System.currentTimeMillis()
        val lastInterstitialTime = settings.getLastInterstitialTime()
        val millisElapsedSinceLastInterstitial = currentTime - lastInterstitialTime
        val hoursSinceLastInterstitial = millisElapsedSinceLastInterstitial / HOUR.toFloat()

        return hoursSinceLastInterstitial > 1f
    }

    fun onInterstitialLaunched() {
        settings.storeLastInterstitialTime()
    }

    fun isTooEarlyForInterstitials(doorId: Door.Id): Boolean {
        val daysSinceFirstLaunch = settings.getTimeInMillisSinceFirstLaunch() /
                DAYS.toFloat()

        // True only within the first 6 days after first launch, and only for DOOR1, DOOR2 and
        // DOOR3; later doors are never blocked by this check.
        return daysSinceFirstLaunch < 6f &&
                (doorId == Door.Id.DOOR1 || doorId == Door.Id.DOOR2 || doorId == Door.Id.DOOR3)
    }

}

/*
 * Holds fixed build-wide settings: the monetization type, the target store platform, the asset
 * size and a debug flag. These are read at run time to pick store links and email text. Both query
 * methods always return false, so rating prompts and ads stay off.
 */
package net.selvalix.elf.main

import kotlin.jvm.JvmStatic

public object AppGlobalFlags {

    @JvmField val monetizationType = MonetizationType.FREE
    @JvmField val currentTargetPlatform = TargetPlatform.GOOGLE_PLAY
    @JvmField val currentAssetSize = AssetSize.HIGHRES
    @JvmField val APP_IS_BEING_DEBUGGED = false
    const val SELVALIX_SHARE_SERVER = "http://share.example"

    @JvmStatic fun shouldSendUserToRateActivity(): Boolean {
        return false
    }

    @JvmStatic fun shouldShowAds(): Boolean {
        return false
    }

    public enum class MonetizationType {
        PAID, FREE
    }

    public enum class TargetPlatform {
        GOOGLE_PLAY, KINDLE
    }

    @Deprecated("")
    public enum class AssetSize {
        LOWRES, HIGHRES
    }
}

package selvalix.common.ui.utils

import androidx.appcompat.app.AppCompatActivity
import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.viewmodel.safeGetAppVersionName
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

/**
 * Access application and device data.
 */
class AppInfo (

    activity: AppCompatActivity,
    debugRuntimeSettings: DebugRuntimeSettings,
    amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig,
) {

    /**
     * All values are read once, at construction; a later change to the debug settings does not
     * update serverEnv. An unreadable version name shows as "unknown".
     */
    val serverEnv:ServerEnv = debugRuntimeSettings.serverEnv

    /**
     * App Version Name
     */
    val versionName: String = activity.safeGetAppVersionName() ?: "unknown"

    /**
     * App Bundle Id (In Android it is the package name)
     */
    val packageName: String = activity.applicationContext.packageName ?: "unknown"


    /**
     * Android Version
     */
    val androidOsVersion: String = getAndroidOSVersionString()
}

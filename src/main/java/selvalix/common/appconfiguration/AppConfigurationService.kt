/*
 * Receives the configuration API, the debug runtime settings and the store configuration by
 * injection. It declares a maintenance-status stream typed on the app-configuration response. Only
 * the store configuration is exposed publicly.
 */
package selvalix.common.appconfiguration

import io.reactivex.Observable

import javax.inject.Inject

import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.remote.AppConfigurationApi
import selvalix.common.data.remote.AppConfigurationResponse
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings

class AppConfigurationService @Inject constructor(
    private val appConfigurationApi: AppConfigurationApi,
    private val debugRuntimeSettings: DebugRuntimeSettings,
    val amazonFireOrGooglePlayConfig: AmazonFireOrGooglePlayConfig
) {
    val maintenanceStatus: Observable<AppConfigurationResponse.ProjectConfiguration.AppConfiguration.MaintenanceStatus>
        get() = TODO("Not implemetned. JK")
}

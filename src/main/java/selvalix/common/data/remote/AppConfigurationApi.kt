/*
 * Fetches the app configuration from a given URL as an Observable.
 */
package selvalix.common.data.remote

import io.reactivex.Observable

interface AppConfigurationApi {
    fun getAppConfiguration(url: String): Observable<AppConfigurationResponse>
}

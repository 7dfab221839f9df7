/*
 * A Dagger module supplying two unscoped bindings, so each request builds a new instance: a
 * platform config and an AppConfigurationApi object, both as anonymous implementations.
 */
package selvalix.elffreegoogleplay.di

import dagger.Module
import dagger.Provides

import selvalix.common.AmazonFireOrGooglePlayConfig
import selvalix.common.data.remote.AppConfigurationApi
import selvalix.common.data.remote.AppConfigurationResponse

import io.reactivex.Observable

@Module
class ElfFreeGooglePlayConfigModule
{
    @Provides
    fun provideAmazonFireOrGooglePlayConfig(): AmazonFireOrGooglePlayConfig
    {
        return object : AmazonFireOrGooglePlayConfig
        {
            // A fixed value, so every consumer of this binding sees the GOOGLE_PLAY variant.
            override val amazonFireOrGooglePlay = AmazonFireOrGooglePlayConfig.AmazonFireOrGooglePlay.GOOGLE_PLAY
        }
    }

    @Provides
    fun provideAppConfigurationApi(): AppConfigurationApi
    {
        return object : AppConfigurationApi
        {
            override fun getAppConfiguration(url: String): Observable<AppConfigurationResponse>
            {
                return TODO("not implemented")
            }
        }
    }
}

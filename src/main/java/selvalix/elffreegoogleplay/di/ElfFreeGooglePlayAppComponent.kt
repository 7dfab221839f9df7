/*
 * Declares the singleton-scoped Dagger component that merges the app, network, view-model,
 * Android-injection, billing, config and debug modules into one graph. Dagger generates
 * DaggerElfFreeGooglePlayAppComponent from it, which the application builds.
 */
package selvalix.elffreegoogleplay.di

import dagger.Component
import dagger.android.AndroidInjectionModule

import javax.inject.Singleton

import selvalix.common.debug.di.module.DebugModule
import selvalix.common.di.module.AppModule
import selvalix.common.di.module.NetworkModule
import selvalix.common.di.module.ViewModelModule
import selvalix.elffreegoogleplay.ElfFreeGooglePlayApplication
import selvalix.googleplay.di.LeanGooglePlayBillingModule

@Singleton
@Component(
    modules =
    [
        AppModule::class,
        NetworkModule::class,
        ElfFreeGooglePlayAppModule::class,
        ViewModelModule::class,
        AndroidInjectionModule::class,
        LeanGooglePlayBillingModule::class,
        ElfFreeGooglePlayConfigModule::class,
        DebugModule::class
    ]
)
interface ElfFreeGooglePlayAppComponent
{
    // Fills the application's @Inject fields from this graph.
    fun inject(app: ElfFreeGooglePlayApplication)
}

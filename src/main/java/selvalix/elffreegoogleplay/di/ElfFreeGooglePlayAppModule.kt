/*
 * A Dagger module whose abstract methods each make Dagger generate a subcomponent and injector for
 * one fragment or activity type. Those classes can then be injected through the application's
 * dispatching injector. The methods are never called; only their return types matter.
 */
package selvalix.elffreegoogleplay.di

import dagger.Module
import dagger.android.ContributesAndroidInjector

import selvalix.mobile.client.ui.appinfofragment.AppInfoFragment
import selvalix.mobile.client.ui.rootactivity.New_RootActivity
import selvalix.mobile.client.ui.signinfragment.SignInFragment
import selvalix.mobile.client.ui.splashfragment.SplashFragment

@Module
abstract class ElfFreeGooglePlayAppModule
{
    @ContributesAndroidInjector
    abstract fun contributeAppInfoFragment(): AppInfoFragment
    @ContributesAndroidInjector
    abstract fun contributeSignInFragment(): SignInFragment
    @ContributesAndroidInjector
    abstract fun contributeSplashFragment(): SplashFragment
    @ContributesAndroidInjector
    abstract fun contributeRootActivity(): New_RootActivity
}

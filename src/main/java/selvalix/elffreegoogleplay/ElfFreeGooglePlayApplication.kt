/*
 * An Application subclass that builds the app-wide Dagger component when the process starts, then
 * injects itself. Android components that find their injector through HasAndroidInjector then get
 * the dispatching injector from this application. Both lateinit fields are assigned only in
 * onCreate, so nothing may read them before it runs.
 */
package selvalix.elffreegoogleplay

import android.app.Application

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import javax.inject.Inject

import logcat.AndroidLogcatLogger
import logcat.LogPriority

import selvalix.AndroidThreeTenApp
import selvalix.common.di.module.AppModule
import selvalix.elffreegoogleplay.di.DaggerElfFreeGooglePlayAppComponent
import selvalix.elffreegoogleplay.di.ElfFreeGooglePlayAppComponent

class ElfFreeGooglePlayApplication : AndroidThreeTenApp(), HasAndroidInjector
{
    @Inject lateinit var androidInjector : DispatchingAndroidInjector<Any>

    lateinit var elfFreeGooglePlayAppComponent : ElfFreeGooglePlayAppComponent

    override fun onCreate()
    {
        super.onCreate()

        val application: Application = this

        elfFreeGooglePlayAppComponent = DaggerElfFreeGooglePlayAppComponent
            .builder()
            .appModule(AppModule(application = application))
            .build()

        // This must follow build(); it fills androidInjector, which androidInjector() returns, so
        // reading it earlier throws UninitializedPropertyAccessException.
        elfFreeGooglePlayAppComponent.inject(this)

        AndroidLogcatLogger.installOnDebuggableApp(application, minPriority = LogPriority.VERBOSE)
    }

    override fun androidInjector(): AndroidInjector<Any>
    {
        return androidInjector
    }
}

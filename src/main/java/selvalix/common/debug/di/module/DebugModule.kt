/*
 * Dagger module that builds two singletons for debug tooling. One is a UserSourceApi made by
 * Retrofit on the injected OkHttpClient, with RxJava2 call adapting, Gson conversion and
 * docs.google.com as the base URL. The other is a DebugRuntimeSettings built from the injected
 * Context.
 */
package selvalix.common.debug.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import selvalix.common.debug.repository.UserSourceApi
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class DebugModule {

    @Provides
    @Singleton
    fun provideUserSourceApi(okHttpClient: OkHttpClient): UserSourceApi
        = Retrofit.Builder().client(okHttpClient).addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()
            ).baseUrl("https://docs.google.com").build().create(UserSourceApi::class.java)


    @Provides
    @Singleton
    fun provideDebugRuntimeSettings(context: Context): DebugRuntimeSettings =
        DebugRuntimeSettings(context)
}

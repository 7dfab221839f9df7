/*
 * Dagger module that supplies one shared OkHttpClient with a logging interceptor, and the
 * singleton Identity. The interceptor provider feeds the client. The Context bound elsewhere in
 * the graph feeds the identity storage, and the saved state from that storage seeds Identity.
 */
package selvalix.common.di.module

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import selvalix.common.data.identity.Identity
import selvalix.common.data.identity.IdentityStorage
import selvalix.common.data.identity.IdentityStorageInSharedPrefs
import android.content.Context
import net.selvalix.elf.main.AppGlobalFlags

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        // BODY logs headers and full request and response bodies of every call, so only while debugging.
        interceptor.level = if (AppGlobalFlags.APP_IS_BEING_DEBUGGED) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(interceptor: HttpLoggingInterceptor): OkHttpClient {
        // The client adds only the logging interceptor, so all other settings keep OkHttp
        // defaults.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build()
    }

    @Provides
    @Singleton
    fun provideIdentity(storage: IdentityStorage): Identity {

        // With nothing stored, Identity starts from the initial state without a token instead of
        // failing.
        val state = storage.loadStateOrReturnNull() ?: Identity.State.InitialStateWithoutToken()

        return Identity(storage, state)
    }

    @Provides
    @Singleton
    fun provideIdentityStorage(context: Context): IdentityStorage {
        return IdentityStorageInSharedPrefs(context)
    }
}

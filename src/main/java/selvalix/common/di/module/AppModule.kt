/*
 * Dagger module that hands out the same Application object both as Context and as Application, and
 * builds the singleton AppInstance. Context flows into the SharedPreferences-backed storage
 * provider, and that storage both supplies the initial state and is kept by AppInstance.
 */
package selvalix.common.di.module

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import selvalix.common.data.appinstance.AppInstance
import selvalix.common.data.appinstance.AppInstanceStorage
import selvalix.common.data.appinstance.AppInstanceStorageInSharedPrefs

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideContext(): Context {
        return application
    }

    @Provides
    @Singleton
    fun provideApplication(): Application {
        return application
    }


    @Provides
    @Singleton
    fun provideAppInstance(storage: AppInstanceStorage): AppInstance {

        // State is read from storage only once, when Dagger first builds this singleton.
        val state:AppInstance.State = storage.loadState()

        return AppInstance(storage = storage, initialState = state)
    }

    @Provides
    @Singleton
    fun provideAppInstanceStorage(context: Context): AppInstanceStorage {
        return AppInstanceStorageInSharedPrefs(context)
    }
}

/*
 * Registers five view models in a Dagger multibound map keyed by their class, so the injected map
 * can create any of them by class. Each entry binds the class to itself as a ViewModel.
 */
package selvalix.common.di.module

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import kotlin.reflect.KClass
import selvalix.common.ui.viewmodel.AppInfoViewModel
import selvalix.common.ui.viewmodel.ErrorWhichLocksAppViewModel
import selvalix.common.ui.viewmodel.MainActivityViewModel
import selvalix.common.ui.viewmodel.SignInViewModel
import selvalix.common.ui.viewmodel.SplashViewModel

@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)

@Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AppInfoViewModel::class)
    abstract fun bindAppInfoViewModel(viewModel: AppInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MainActivityViewModel::class)
    abstract fun bindMainActivityViewModel(viewModel: MainActivityViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel::class)
    abstract fun bindSignInViewModel(viewModel: SignInViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    abstract fun bindSplashViewModel(viewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ErrorWhichLocksAppViewModel::class)
    abstract fun bindErrorWhichLocksAppViewModel(viewModel: ErrorWhichLocksAppViewModel): ViewModel
}

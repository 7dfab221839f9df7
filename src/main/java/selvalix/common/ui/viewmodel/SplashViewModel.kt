/*
 * Holds the splash screen's repository and disposables and picks one of four background colours at
 * random, each equally likely; isDevice4K returns false.
 */
package selvalix.common.ui.viewmodel

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import selvalix.common.data.repository.Repository

class SplashViewModel @Inject constructor(
    val repository : Repository
) : ViewModel() {

    var disposables: CompositeDisposable = CompositeDisposable()

    enum class SplashScreenSolidColorBackground {
        YELLOW,
        BLACK,
        RED,
        BLUE
        ;
    }


    fun whichColor(): SplashScreenSolidColorBackground {
        // 0 until 4 is 0..3, so the same-package random() yields an index from 0 to 3.
        return SplashScreenSolidColorBackground.values()[(0 until SplashScreenSolidColorBackground.values().size).random()]
    }

    fun isDevice4K(): Boolean = false
}

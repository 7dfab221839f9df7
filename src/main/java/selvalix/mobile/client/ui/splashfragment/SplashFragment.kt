/*
 * Splash fragment in which Dagger injects the view model factory in onAttach, which the lifecycle
 * runs before onCreate, and onCreate then gets a SplashViewModel scoped to this fragment from that
 * factory.
 */
package selvalix.mobile.client.ui.splashfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.common.ui.viewmodel.SplashViewModel

class SplashFragment : Fragment(){

	@Inject
	lateinit var viewModelFactory: GeneralViewModelFactory

	private lateinit var splashViewModel: SplashViewModel


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		splashViewModel = ViewModelProviders.of(this, viewModelFactory).get(SplashViewModel::class.java)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		TODO("onCreateView")
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
	}

	override fun onAttach(context: Context) {
		// Injecting before super.onAttach makes sure viewModelFactory is set before onCreate reads
		// it, because reading an uninitialized lateinit throws.
		AndroidSupportInjection.inject(this)
		super.onAttach(context)
	}
}

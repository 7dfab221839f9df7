/*
 * Sign-in fragment that is created through newInstance and takes an optional email and password as
 * strings in its argument bundle. Dagger fills viewModelFactory in onAttach, which runs before
 * onCreate, and onCreate uses that factory to get a SignInViewModel scoped to this fragment.
 * onCreate also registers identity and login callbacks with the fragment as lifecycle owner. It
 * hands the view model a supplier that returns pendingLogin at call time, and onResume calls
 * getPickedUserAndClearIt on every resume.
 */
package selvalix.mobile.client.ui.signinfragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import selvalix.common.data.repository.EmailAndPassword
import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.common.ui.viewmodel.SignInViewModel

class SignInFragment : Fragment() {

	companion object {
		private const val ARGUMENT_EMAIL = "signinfragment.argument.email"
		private const val ARGUMENT_PASSWORD = "signinfragment.argument.password"

		fun newInstance(emailAndPassword: EmailAndPassword?) = SignInFragment().apply {
			val args = Bundle().apply { putEmailAndPasswordArguments(emailAndPassword) }
			arguments = args
		}

		/**
		 * A null emailAndPassword still stores both keys with null values, so getEmailArgument and
		 * getPasswordArgument each return null.
		 */
		private fun Bundle.putEmailAndPasswordArguments(emailAndPassword: EmailAndPassword?) {
			putString(ARGUMENT_EMAIL, emailAndPassword?.email)
			putString(ARGUMENT_PASSWORD, emailAndPassword?.password)
		}

		private fun Bundle.getEmailArgument() = getString(ARGUMENT_EMAIL)
		private fun Bundle.getPasswordArgument() = getString(ARGUMENT_PASSWORD)
	}

	@Inject
	lateinit var viewModelFactory: GeneralViewModelFactory

	private lateinit var viewModel: SignInViewModel

	/**
	 * Read by the lambda given to connectLoginCallbacks, so the view model sees its current value
	 * rather than the one it held when onCreate ran.
	 */
	private var pendingLogin: EmailAndPassword? = null


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignInViewModel::class.java)

		viewModel.listenToIdentity(this, { })

		viewModel.connectLoginCallbacks(this, { Log.i(signInFragment.java.simpleName, "connectLoginCallback: data: [$it].") }, { pendingLogin })
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		initializeListeners()

		arguments?.getEmailArgument()
		arguments?.getPasswordArgument()

		return null
	}

	override fun onAttach(context: Context) {
		AndroidSupportInjection.inject(this)
		super.onAttach(context)
	}

	override fun onResume() {
		super.onResume()
		viewModel.getPickedUserAndClearIt()
	}

	private fun initializeListeners() {
	}

	private fun closeThisFragment() {
	}

	private fun onNextButtonClicked() {
	}
}

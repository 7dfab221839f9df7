/*
 * Hosts an app-info screen built on a view model from the injected factory, and shows that model's
 * toast messages as short Android toasts. Dependencies are injected on attach, before onCreate
 * builds the view model, so that order must hold. A server environment change shows a dialog;
 * dismissing it records the change through the view model and then ends the process.
 */
package selvalix.mobile.client.ui.appinfofragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import selvalix.common.debug.runtimesettings.DebugRuntimeSettings
import selvalix.common.ui.viewmodel.AppInfoViewModel
import selvalix.common.ui.viewmodel.GeneralViewModelFactory
import selvalix.sharedbetweenbuildsourceandproject.ServerEnv

class AppInfoFragment : Fragment() {
    private lateinit var viewModel: AppInfoViewModel
    @Inject lateinit var debugRuntimeSettings: DebugRuntimeSettings

    @Inject lateinit var viewModelFactory: GeneralViewModelFactory

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the injected fields are set before any later
        // lifecycle call uses them.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the same view model survives configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AppInfoViewModel::class.java)

        viewModel.followAppInfo(this) { appInfo ->
        }

        viewModel.toast.observe(this, { message ->
            activity?.also {
                Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
            }
        }, "appInfo")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // Fails fast when the fragment is not attached to an activity.
        activity ?: throw Exception("activity was null")

        return null
    }

    private fun updateServerEnv(serverEnv: ServerEnv) {
        debugRuntimeSettings.apply {
            activity!!.also {
                // Nothing happens when the requested environment equals the current one.
                if (serverEnv != this.serverEnv) {
                    AlertDialog.Builder(it)
                        .setTitle("The app will now quit. This is required to clear all process data!\nJust restart the app using the app launcher icon.")
                        .setPositiveButton("OK!") { di, _ ->
                            di.dismiss()
                        }
                        .setOnDismissListener {
                            // Any dismissal, including OK, stores the change first, then exits so
                            // no state from the old environment remains.
                            viewModel.doServerEnvChange(serverEnv)
                            System.exit(0)
                        }.create().show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}

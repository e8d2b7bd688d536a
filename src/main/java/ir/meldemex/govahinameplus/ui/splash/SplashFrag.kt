/*
 * Shows the splash screen, starts the home data fetch for a logged-in user, and routes errors from
 * the shared view model into a login redirect or one of two dialogs. Navigation is driven by a
 * single runnable that onResume posts with a one-second delay and onPause cancels, so it runs only
 * while the fragment is resumed. A logged-in user goes to home once loadingLiveData holds true,
 * with the check repeating every second until then. Anyone else is sent to the login activity, and
 * this activity finishes.
 */
package ir.meldemex.govahinameplus.ui.splash

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import home.HomeViewModel
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.getPrefs
import ir.meldemex.govahinameplus.tools.showErrorDialog

class SplashFrag : Fragment() {
    companion object {
        const val ZERO_CODE = 0
    }

    /**
     * Scoped to the activity, so RetryDialogListener reaching it through this fragment triggers
     * fetchData on the same instance that is observed here.
     */
    val viewModel: HomeViewModel by activityViewModels()

    private val handler = Handler()
    /**
     * Read from preferences on every access rather than cached, so each run of the runnable sees
     * the current flag.
     */
    private val isLoggedIn: Boolean
        get() = requireContext().getPrefs().getBoolean("SP_login", false)
    private val navigateRunnable = Runnable {
        when {
            isLoggedIn -> {
                // When the value is not yet true, the runnable posts itself again, so the check
                // repeats every second while the fragment is resumed.
                if (viewModel.loadingLiveData.value == true) {
                    val controller = findNavController()
                    // home becomes the start destination so back does not return to the splash
                    controller.graph.startDestination = R.id.homeFragment
                    controller.navigate(R.id.action_splashFrag_to_homeFrag, Bundle())
                } else scheduleNavigation(true)
            }
            else -> {
                findNavController()
                    .navigate(R.id.action_splashFrag_to_loginActivity, Bundle())
                // The login screen is a separate activity, so this one is finished to keep the
                // splash off the back stack.
                activity?.finish()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only a logged-in user fetches here; anyone else leaves for login without a request.
        if (isLoggedIn) run { viewModel.fetchData() }
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer {
            // Events without an error are ignored, and the event's type picks the reaction.
            if (it.error != null) {
                when (it.type) {
                    // A failure typed LoginJson shows its message and sends the user to the login
                    // activity, the same route as a logged-out start.
                    LoginJson::class -> {
                        QuickMsg(this, it.error.message, true)
                        findNavController()
                            .navigate(R.id.action_splashFrag_to_loginActivity, Bundle())
                        activity?.finish()
                    }
                    ErrorJson::class -> {
                        // The error's button is relabelled with send_msg before it is shown, and
                        // pressing it opens the support mail chooser.
                        showErrorDialog(
                            this,
                            it.error.apply {
                                btn = this@SplashFrag.getString(R.string.send_msg)
                            },
                            SupportMailDialogListener(this@SplashFrag)
                        )
                    }
                    else -> {
                        // Any other failure offers a button that calls fetchData again.
                        showErrorDialog(
                            this@SplashFrag,
                            it.error,
                            RetryDialogListener(this@SplashFrag)
                        )
                    }
                }
            }
        })
        return inflater.inflate(R.layout.frag_splash, container, false)
    }

    @SuppressLint("ResourceType")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onPause() {
        // Cancelling here stops navigation from firing while the fragment is not in the
        // foreground; onResume posts it again.
        scheduleNavigation(on = false)
        super.onPause()
    }

    /**
     * Adds or removes navigateRunnable on the fragment's Handler; removeCallbacks with a null
     * token removes every pending post of that runnable.
     */
    private fun scheduleNavigation(on: Boolean) {
        if (on) handler.postDelayed(navigateRunnable, 1000)
        else handler.removeCallbacks(navigateRunnable, null)
    }

    override fun onResume() {
        super.onResume()
        scheduleNavigation(on = true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Builds the home screen: a banner loaded from a URL held by homeVM, a grid of menu cards that
 * each navigate to their own destination, and an options menu item that opens the purchase screen.
 * A tap on the banner opens the purchase screen when its link contains "payment", and otherwise
 * hands the link to whatever app can view it. The app closes only on a second back press within
 * two seconds of the first. Purchasers can open the notes card directly, and others reach it only
 * when the ads dialog closes with a reward.
 */
package ir.meldemex.govahinameplus.ui.home

import android.util.Log
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.gridlayout.widget.GridLayout
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.homeVM
import ir.meldemex.govahinameplus.tools.showAdsDialog
import timber.log.Timber
import premium.PremiumViewModel

class HomeFragment : Fragment() {
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    private val viewModel: PremiumViewModel by activityViewModels()

    /**
     * Set by the first back press and cleared two seconds later. While it is true, the next back
     * press closes the app.
     */
    private var backPressedOnce = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {


        // The callback is tied to viewLifecycleOwner, so it is removed with the view. Passing true
        // enables it at once, so it takes over back presses from the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                if (backPressedOnce) {
                    // Finishes this activity and the activities below it in the task that share
                    // its affinity.
                    activity?.finishAffinity()
                } else {

                    QuickMsg(this@HomeFragment, getString(R.string.exit_app_twice))
                    backPressedOnce = true

                    // Reset the double-press window after two seconds
                    view?.postDelayed({
                        backPressedOnce = false
                    }, 2000)
                }
            }
        })
        // Without this call, onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.frag_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any exception from the purchase check or from setting up Glide is caught and ignored.
        // The banner then keeps whatever the layout shows.
        try {
            homeVM.isPurchased()
            // Glide shows home_banner while the URL is loading and also if the load fails.
            Glide.with(this)
                .load(homeVM.homePictureURL)
                .placeholder(R.drawable.home_banner)
                .error(R.drawable.home_banner).into(requireView().findViewById<AppCompatImageView>(R.id.main_img))
        } catch (e: Exception) {
        }



        requireView().findViewById<AppCompatImageView>(R.id.main_img).setOnClickListener {
            Timber.log(Log.ASSERT, "url: ${homeVM.home_url}")
            // This is a substring test, so a link with "payment" anywhere in it opens the in-app
            // purchase screen rather than an external app.
            if (homeVM.home_url.contains("payment")) {
                NavHostFragment.findNavController(this).navigate(
                    R.id.action_global_purchaseFragment, Bundle()
                )
            } else {
                try {
                    // ACTION_VIEW lets the system pick an app for the URI. startActivity throws
                    // when no app can handle it, and the catch only logs the URL.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(homeVM.home_url)
                    startActivity(intent)
                } catch (e: Exception) {
                    Timber.log(Log.ASSERT, "can't open url: ${homeVM.home_url}")

                }
            }
        }


        // Each time the banner's bounds change, for example when Glide swaps the placeholder for a
        // picture of another size, the menu grid is laid out again to match.
        requireView().findViewById<AppCompatImageView>(R.id.main_img).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            requireView().findViewById<GridLayout>(R.id.menu_grid).requestLayout()
        }



        requireView().findViewById<CardView>(R.id.exam_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_examFragment, Bundle()
            )
        }

        requireView().findViewById<CardView>(R.id.classified_exam_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_classifiedExamFragment, Bundle()
            )
        }

        requireView().findViewById<CardView>(R.id.summary_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_summaryFragment, Bundle()
            )
        }

        requireView().findViewById<CardView>(R.id.signs_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_trafficSignsFragment, Bundle()
            )
        }
        requireView().findViewById<CardView>(R.id.favorite_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_favoriteFragment, Bundle()
            )
        }
        requireView().findViewById<CardView>(R.id.about_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_aboutFragment, Bundle()
            )
        }
        requireView().findViewById<CardView>(R.id.inquiry_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_inqueryFragment, Bundle()
            )
        }
        requireView().findViewById<CardView>(R.id.info_main_menu).setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_homeFragment_to_infoFragment, Bundle()
            )
        }
        requireView().findViewById<CardView>(R.id.notes_main_menu).setOnClickListener {

            // The purchase state is checked on every tap, so a purchase made while the screen is
            // open takes effect without rebuilding the view.
            if (homeVM.isPurchased()) {
                NavHostFragment.findNavController(this).navigate(
                    R.id.action_homeFragment_to_notesFragment, Bundle()
                )
            } else {
                // onSuccess and onFailed do nothing, so only onClosed can open the notes screen.
                showAdsDialog(this, object : ShowAdsDialogInterface {
                    override fun onSuccess() {
                    }

                    override fun onClosed(shouldClaimReward: Boolean) {
                        // Navigation happens only when the dialog reports the reward as earned.
                        // Closing the dialog without it leaves the user on the home screen.
                        if (shouldClaimReward) {
                            NavHostFragment.findNavController(this@HomeFragment).navigate(
                                R.id.action_homeFragment_to_notesFragment, Bundle()
                            )
                        }
                    }

                    override fun onFailed() {
                    }
                })
            }

        }

        // The lock icon shows the purchase state read once, when the view is created. It changes
        // only when the view is created again.
        val iconResId = if (homeVM.isPurchased()) {
            R.drawable.ic_unlock
        } else {
            R.drawable.ic_lock
        }
        requireView().findViewById<AppCompatImageView>(R.id.notes_main_menu_icon).setImageResource(iconResId)


    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.home_menu, menu)
        val mnPremium = menu.findItem(R.id.menu_premium)
        mnPremium.setOnMenuItemClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_global_purchaseFragment, Bundle()
            )
            // Returning false does not consume the click, so the menu's normal item handling still
            // runs after the navigation.
            false
        }
        return super.onCreateOptionsMenu(menu, inflater)
    }

}

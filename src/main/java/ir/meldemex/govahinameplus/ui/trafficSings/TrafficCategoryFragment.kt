/*
 * Shows the traffic-sign category list and takes a tapped category to its sign list. Data flows
 * through a TrafficSignsViewModel scoped to the activity: the fragment asks it for categories when
 * its view is created, for a category's content on a tap and for info text from the menu, and it
 * reacts to the categories, info and errorEvent LiveData. Errors are told apart by the class of
 * the failed type and answered with a dialog whose listener retries or navigates up. A locked item
 * goes through an ads dialog first unless the app is purchased.
 */
package ir.meldemex.govahinameplus.ui.trafficSings

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.core.content.ContextCompat
import app.list.ItemListAdapter
import app.list.ItemListener
import app.list.RcAdaptor2TitleIconCapsule
import ui.trafficSigns.viewmodel.TrafficSignsViewModel

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.InfoJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficCategoryJson
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType

class TrafficCategoryFragment : Fragment(), ItemListener {
    companion object {
        const val NO_SELECTION = 0
    }

    /**
     * Guard for the info dialog. The menu click clears it, and showing the dialog sets it, so
     * another delivery of the info value does not open a second dialog.
     */
    private var infoShown = false

    /**
     * Scoped to the activity, so the sign-list fragment reached from here reads the same instance
     * and sees the content fetched before navigating.
     */
    val viewModel: TrafficSignsViewModel by activityViewModels()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.info_menu, menu)
        menu.findItem(R.id.menu_info_icon).setOnMenuItemClickListener {
            infoShown = false
            viewModel.fetchInfo()
            // Returning false leaves the click unconsumed, so normal options-item handling still
            // runs after the fetch starts.
            return@setOnMenuItemClickListener false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fetch starts before any observer is attached; LiveData delivers its latest value
        // once the observers below become active.
        viewModel.fetchTrafficCategoryList()
        // Error types other than the two below are ignored, as are events whose error is null.
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { result ->
            when (result.type) {
                // A failed info request gets a retry dialog that fetches the info again;
                // dismissing it keeps this screen.
                InfoJson::class -> {
                    result.error?.also {
                        showErrorDialog(
                            this,
                            it,
                            TrafficCategoryRetryListener(this)
                        )
                    }
                }
                // A failed category request gets a dialog whose button refetches the list and
                // whose dismissal leaves the screen.
                TrafficCategoryJson::class -> {
                    result.error?.also {
                        showErrorDialog(
                            this,
                            it,
                            TrafficCategoryBackListener(this)
                        )
                    }

                }
            }
        })

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onDestroy() {
        // Clears every view model in the activity's store, including the shared
        // TrafficSignsViewModel, so a later visit builds a fresh one and refetches from scratch.
        requireActivity().viewModelStore.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.frag_mode1_msg_txt).visibility = View.GONE
        val rcView = requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc).also {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.setHasFixedSize(true)
            // Nested scrolling is turned off because the list sits inside the NestedScrollView
            // passed to HandleToolbarElevation below.
            it.isNestedScrollingEnabled = false
        }

        HandleToolbarElevation(requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView), requireActivity() as MainActivity)

        // LiveData Observers
        viewModel.trafficCategories.observe(viewLifecycleOwner, Observer { list ->
            if (list.isNullOrEmpty()) {
                // A null or empty list counts as still loading: the progress bar shows and the old
                // adapter is removed.
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc).adapter = null
            } else {
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
                rcView.also {
                    it.layoutAnimation = AnimationUtils.loadLayoutAnimation(it.context, R.anim.rc_layout_animation)
                    // The fragment is passed as the ItemListener, so row taps arrive in
                    // onItemClicked; the purchase flag is read again on every list update.
                    it.adapter = ItemListAdapter(list, this, getHomeVM().isPurchased())
                }
            }
        })

        //Info Observer
        viewModel.info.observe(viewLifecycleOwner, Observer { str ->
            if (!infoShown) {
                val statisticContent = SpannableStringBuilder()
                val colorTextColor = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text))

                // Arguments are evaluated left to right, so start is the length before the append
                // and end the length after it; for an empty builder and "abc", the span covers 0
                // to 3.
                statisticContent.setSpan(
                    colorTextColor,
                    statisticContent.length,
                    statisticContent.apply { append(str) }.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )

                MyDialog(MyDialogType.LongText)
                    .setStatisticContent(statisticContent, getString(R.string.ok_txt))
                    .apply {
                        isCancelable = true
                        showNow(this@TrafficCategoryFragment.childFragmentManager, "infoDialogTrafficSigns")
                        infoShown = true
                    }
            }
        })
    }

    //ItemListener implementation
    override fun onItemClicked(item: RcAdaptor2TitleIconCapsule, position: Int) {
        // Locked items need the ads dialog unless the app is purchased; unlocked items skip
        // straight to the else branch.
        if (item.locked && !getHomeVM().isPurchased())
            showAdsDialog(this, object : ShowAdsDialogInterface {
                override fun onSuccess() {
                    viewModel.fetchTrafficContentList(item.id)
                }

                override fun onFailed() {}
                override fun onClosed(success: Boolean) {
                    if (success) {
                        // Navigation happens only when the ads dialog closes with success; a
                        // failure or a plain close leaves the user on this list.
                        NavHostFragment.findNavController(this@TrafficCategoryFragment).navigate(
                            R.id.action_trafficSignsFragment_to_signsListFragment,
                            Bundle().apply {
                                // A null title throws IllegalArgumentException with this message
                                // instead of navigating.
                                putString("title", requireNotNull(item.title) { "Argument \"title\" is marked as non-null but was passed a null value." })
                            }
                        )
                    }
                }
            })
        else {
            // Content is requested before navigating so that the sign list can observe it through
            // the shared view model.
            viewModel.fetchTrafficContentList(item.id)
            NavHostFragment.findNavController(this).navigate(
                R.id.action_trafficSignsFragment_to_signsListFragment,
                Bundle().apply {
                    putString("title", requireNotNull(item.title) { "Argument \"title\" is marked as non-null but was passed a null value." })
                }
            )
        }
    }
}

/*
 * Shows a two-entry list of bookmark categories. A tap on an entry primes the matching
 * activity-scoped view model with bookmark state and then navigates to the list screen. The entry
 * ids 0 and 1 are what onItemClicked switches on, so a new entry needs a matching branch there.
 * Loading is launched in viewModelScope and not awaited, so the destination can open before the
 * data arrives.
 */
package ir.meldemex.govahinameplus.ui.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ImageSource
import app.list.ItemListAdapter
import app.list.ItemListener
import app.list.RcAdaptor2TitleIconCapsule
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.TopicContentType
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.ui.MainActivity
import kotlinx.coroutines.launch
import timber.log.Timber
import ui.summary.SummaryViewModel
import ui.trafficSigns.viewmodel.getBookmarkedList
import ui.trafficSigns.viewmodel.TrafficSignsViewModel

class BookmarkFragment : Fragment(), ItemListener {
    /**
     * activityViewModels yields instances owned by the host activity, so they outlive this
     * fragment. This is how the state set in onItemClicked survives the navigation.
     */
    val trafficViewModel by activityViewModels<TrafficSignsViewModel>()
    val summaryViewModel by activityViewModels<SummaryViewModel>()

    var titleItems: List<RcAdaptor2TitleIconCapsule?>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.frag_mode_1, container, false)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //loading
        requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
        //msg
        requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.frag_mode1_msg_txt).text =
            getString(R.string.favorite_msg)
        //rc
        val rcView = requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc)
        titleItems = listOf(
            RcAdaptor2TitleIconCapsule(
                0,
                ImageSource.ResourceImage(R.drawable.ic_summary_white),
                getString(R.string.summary),
                false

            ),
            RcAdaptor2TitleIconCapsule(
                1,
                ImageSource.ResourceImage(R.drawable.ic_traffic_sign_white),
                getString(R.string.traffic_signs),
                false
            )

        ).also {
            //set
            rcView.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    context, R.anim.rc_layout_animation
                )
                // The two-item list never changes size, which setHasFixedSize lets RecyclerView
                // rely on. Nested scrolling is off so the enclosing NestedScrollView scrolls, and
                // that view is what the elevation handler below watches.
                setHasFixedSize(true)
                adapter = ItemListAdapter(it, this@BookmarkFragment, true)
                isNestedScrollingEnabled = false
            }
        }


        //toolbar elevation
        val scrollView =
            requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView)
        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val mainActivity = requireActivity() as MainActivity
        HandleToolbarElevation(scrollView, mainActivity)
    }

    override fun onItemClicked(dataCapsule: RcAdaptor2TitleIconCapsule, position: Int) {
        when (dataCapsule.id) {
            0 ->{
                val viewModel = summaryViewModel
                Timber.d("getBookmarkedList")
                viewModel.bookmarkMode = true
                // A null or empty bookmarkedList falls through to the else branch and triggers a
                // fresh load.
                if (!viewModel.bookmarkedList.value.isNullOrEmpty()) {
                    // bookmarks are already loaded: show them as a single page
                    val list = viewModel.bookmarkedList.value!!
                    viewModel.summaryTopics.value = null
                    viewModel.summaryTopics.value = SummaryTopicJsonPagination(1, 1, list)
                } else {
                    // The content type and page are reset before loadNextPage runs, so the request
                    // is for bookmarks and does not continue from the type and page the view model
                    // held before.
                    viewModel.contentType = TopicContentType.bookmark
                    viewModel.summaryTopics.value = null
                    viewModel.page = -1
                    viewModel.viewModelScope.launch { viewModel.loadNextPage() }
                }
                // Navigation happens right after the launch, so the destination may first see the
                // null summaryTopics set above.
                findNavController().navigate(
                    R.id.action_favoriteFragment_to_contentListFragment,
                    bundleOf(
                        "title" to getString(R.string.favorite) + " - " + getString(
                            R.string.summary
                        )
                    )
                )
            }
            1 ->{
                val viewModel = trafficViewModel
                Timber.d("getTrafficBookmarkedList")
                viewModel.bookmarkMode = true
                // Unlike the summary branch, this one always refetches: it clears trafficContent
                // and launches the getBookmarkedList extension without checking for a cached list.
                viewModel.trafficContent.value = null
                viewModel.viewModelScope.launch { viewModel.getBookmarkedList() }
                findNavController().navigate(R.id.action_favoriteFragment_to_signsListFragment,
                    bundleOf(
                        "title" to getString(R.string.favorite)
                                +" - "
                       +  getString(R.string.traffic_signs)
                    )
                )

            }

        }
    }

}

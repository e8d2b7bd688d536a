/*
 * Lists topic tiles, paging through SummaryViewModel's topicPagination as the user scrolls, and
 * opens the content or search screens with the shared view model in the navigation bundle. Pages
 * arrive through the topicPagination observer, which appends them to items, a fragment field that
 * outlives the view and backs a TileAdapter rebuilt in each onViewCreated. The scroll listener
 * reads the canLoadMore and pageLoaded flags: loadMore raises one, an arriving page clears it, and
 * errorEvents, observed from onCreateView, sets the other. Errors that carry a payload open a
 * dialog handled by ContentDialogListener.
 */
package ir.meldemex.govahinameplus.ui.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import animators.InterpolatedItemAnimator
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJsonPagination
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import kotlinx.coroutines.launch
import ir.meldemex.govahinameplus.model.jsonClasses.TopicContentType

import timber.log.Timber
import app.list.EndlessScrollListener
import app.list.TileAdapter
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.TileListener
import ui.exam.base.ContentArgs
import ui.summary.SummaryViewModel

class ContentListFragment : Fragment(), TileListener {
    companion object {
        const val ZERO_ID = 0
    }

    /**
     * Only args.title is read, for the toolbar title.
     */
    private val args by navArgs<ContentArgs>()

    val viewModel: SummaryViewModel by activityViewModels()

    /**
     * Records from bookmarkMode whether the next screen shows bookmarks or summaries, and selects
     * the tapped tile's id as the subcategory. It then navigates with the view model itself, in a
     * one-element array under content_viewModel_key, plus the tile title.
     */
    override fun onTileClicked(dataCapsule: RcAdaptor1SimpleTileCapsule, position: Int) {
        viewModel.contentType = if (viewModel.bookmarkMode) TopicContentType.bookmark else TopicContentType.summary
        viewModel.setSubcategoryId(dataCapsule.id)
        val bundle = Bundle()
        bundle.putParcelableArray(
            getString(R.string.content_viewModel_key),
            arrayOf(viewModel)
        )
        bundle.putString("title", dataCapsule.title)
        NavHostFragment.findNavController(this)
            .navigate(R.id.action_contentListFragment_to_contentFragment, bundle)

    }



    /**
     * Lives on the fragment, so it survives view recreation, and each new adapter starts from its
     * current contents.
     */
    private val items = arrayListOf<RcAdaptor1SimpleTileCapsule>()
    /**
     * canLoadMore is what isLastPage reports and pageLoaded is what isLoading reports to the
     * scroll listener. loadMore sets canLoadMore to true and a new page sets it to false.
     * pageLoaded is set to true by a pagination error event and back to false when the list
     * starts again.
     */
    private var canLoadMore = true
    private var pageLoaded = false

    private var adapter: TileAdapter? = null
    private var layoutManager: LinearLayoutManager? = null


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        // The search entry carries the view model, the current seasonId and a season title cut
        // after its first dash.
        menu.findItem(R.id.menu_search_icon)
            .setOnMenuItemClickListener {
                val bundle = Bundle()
                bundle.putParcelableArray(
                    getString(R.string.search_viewModel_key), arrayOf(
                        viewModel
                    )
                )

                bundle.putString(
                    "seasonTitle", with(viewModel) {
                        // Example: a season titled "2-Verbs" whose id equals seasonId gives
                        // "Verbs". A title without a dash stays whole, and no match or no list
                        // gives an empty string.
                        seasonTitles.value?.firstOrNull { it.id == seasonId }?.title
                            ?.let { title -> title.substringAfter("-") }
                            ?: ""
                    }
                )

                bundle.putInt("seasonId", viewModel.seasonId)

                findNavController()
                    .navigate(R.id.action_contentListFragment_to_searchFragment, bundle)
                // Returning false leaves the click unconsumed for the menu's normal handling.
                false
            }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewModel.errorEvents.observe(viewLifecycleOwner, Observer {
            // A pagination error, including the null-error event that loadMore posts at the last
            // page, sets pageLoaded and stops the spinner.
            if (it.type == SummaryTopicJsonPagination::class) {
                pageLoaded = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay).isRefreshing =
                    false
            }
            // Only events carrying an error open a dialog, so the last-page signal stays silent.
            it.error?.let { err ->
                showErrorDialog(
                    this,
                    err,
                    ContentDialogListener(this, it)
                )
            }
        })
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.frag_mode_2, container, false)
    }
    override fun onDestroyView() {
        // The adapter holds this fragment as its TileListener. After this, items rather than the
        // adapter carries the list across views, and the ?. notify calls do nothing until
        // onViewCreated builds a new adapter.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(this, args.title, requireActivity() as MainActivity)

        requireView().findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Pull-to-refresh only hides the spinner again; it does not reload the list.
                override fun onRefresh() {
                    requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay).isRefreshing =
                        false
                }
            })
        requireView().findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay)
            .setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark
            )

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.frag_mode2_rc)

        layoutManager =
            LinearLayoutManager(
                recyclerView.context,
                RecyclerView.VERTICAL,
                false
            )
        recyclerView.layoutManager = layoutManager
        // isPurchased is read once here, so the adapter keeps the value from when the view was
        // built.
        adapter = TileAdapter(items, this, getHomeVM().isPurchased())
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        recyclerView.isNestedScrollingEnabled = true
        val interpolator = DecelerateInterpolator()
        recyclerView.itemAnimator = object : InterpolatedItemAnimator(interpolator) {}


        recyclerView.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun isLoading(): Boolean {
                return pageLoaded
            }

            override fun isLastPage(): Boolean {
                return canLoadMore
            }

            override fun loadMore() {
                // Set first, so isLastPage reports true until the observer receives a page and
                // clears it.
                canLoadMore = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay).isRefreshing =
                    true
                val vm = viewModel
                Timber.d(
                    "fetchMoreBookmarkedList, current-page= ${vm.topicPagination.value!!.current_page}" +
                            ", target Bookmark?= ${vm.bookmarkMode}"
                )
                if (vm.topicPagination.value != null) {
                    vm.topicPagination.value!!.current_page
                }
                // Example: current_page 4 with last_page 4 posts the event and returns, so no
                // request is made; the errorEvents observer then sets pageLoaded.
                if (vm.topicPagination.value != null) {
                    // last page already loaded: report it instead of requesting another page
                    if (vm.topicPagination.value!!.current_page >= vm.topicPagination.value!!.last_page) {
                        vm.errorEvents.value = ResultEvent(SummaryTopicJsonPagination::class, null)
                        return
                    }
                }
                // Launched in the view model's scope, so the load continues even if this view goes
                // away; the result arrives through topicPagination.
                vm.viewModelScope.launch {
                    vm.loadNextPage()
                }

            }
        })
        HandleToolbarElevation(recyclerView, requireActivity() as MainActivity)

        viewModel.topicPagination.observe(viewLifecycleOwner, Observer {

            // Every emission, whether a page, an empty list or a reset, clears canLoadMore and the
            // refresh spinner.
            canLoadMore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay).isRefreshing =
                false
            requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
            if (it == null) {
                // A list that starts again (a retry, say) may page again.
                pageLoaded = false
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.VISIBLE
                items.clear()
                adapter?.notifyDataSetChanged()
                return@Observer
            }
            // An empty page leaves the progress bar showing over an empty list.
            if (it.dataList.isNullOrEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.VISIBLE
                items.clear()
                adapter?.notifyDataSetChanged()
                return@Observer
            }
            if (!it.dataList.isNullOrEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
                val list = it.dataList.map { res ->
                    RcAdaptor1SimpleTileCapsule(
                        res.id,
                        res.title
                    )
                }
                // A page is skipped when its first tile equals one already held, as judged by the
                // tile's equals. LiveData hands its latest value to each new observer, so without
                // this check a rebuilt view could append the last page twice. Example: with 20
                // tiles held, a new 10-tile page is inserted at positions 20 to 29.
                if (!items.contains(list[0])) {
                    val size = items.size
                    items.addAll(list)
                    adapter?.notifyItemRangeInserted(size, it.dataList.size)
                }
            }
        })
    }

}

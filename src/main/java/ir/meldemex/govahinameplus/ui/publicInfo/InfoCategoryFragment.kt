/*
 * Shows the posts of an information category as an endless grid and opens a content screen for a
 * tapped item. The activity-scoped InfoViewModel holds the paging state. Each page it publishes
 * through categoryPage is turned into capsules, appended to categoryItems and announced to the
 * adapter. Scrolling near the end calls loadMore. It either launches fetchMoreCategoryPosts or,
 * once the current page reaches the last one, emits a capsule-typed errorEvent that the observer
 * set in onCreateView treats as the end of the list. A tap stores the content type and subcategory
 * id on the shared view model before navigating.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import animators.InterpolatedItemAnimator
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import kotlinx.coroutines.launch
import app.list.CategoryAdapter
import app.list.RcAdaptorInfoCategoryCapsule
import app.list.CategoryListener
import app.list.EndlessScrollListener
import app.list.ImageSource
import timber.log.Timber
import publicinfo.InfoCategoryFragmentArgs
import app.publicinfo.InfoViewModel
import app.publicinfo.fetchMoreCategoryPosts

class InfoCategoryFragment : Fragment(), CategoryListener,
    SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set when loadMore starts a request and cleared whenever categoryPage emits; the scroll
     * listener returns it from isLastPage.
     */
    private var isLoadingMore = false
    private var adapter: CategoryAdapter? = null
    private var layoutManager: GridLayoutManager? = null

    private val navArgs: InfoCategoryFragmentArgs by navArgs()

    val viewModel: InfoViewModel by activityViewModels()
    /**
     * Set by the errorEvent observer when a capsule-typed event arrives; nothing in this class
     * sets it back to false, and the scroll listener returns it from isLoading.
     */
    private var isCategoryLoaded = false
    /**
     * Belongs to the fragment instance, not the view, so items gathered earlier are still present
     * when onViewCreated builds a new adapter after the view is recreated.
     */
    private val categoryItems = ArrayList<RcAdaptorInfoCategoryCapsule>()


    override fun onCategoryClicked(dataCapsule: RcAdaptorInfoCategoryCapsule, position: Int) {
        // The content type is set before setSubcategoryId so the request is made for a category.
        viewModel.setContentType(PIContentType.category)
        viewModel.setSubcategoryId(dataCapsule.id)

        // The view model itself is passed, wrapped in an array, under the key held in
        // content_viewModel_key, along with the tapped item's text as the title.
        val bundle = bundleOf(
            requireContext().getString(R.string.content_viewModel_key) to
                    arrayOf(viewModel), "title" to dataCapsule.content
        )

        findNavController().navigate(
            R.id.action_infoCategoryFragment_to_contentFragment,
            bundle
        )

    }

    /**
     * Only stops the pull-to-refresh spinner; no data is reloaded.
     */
    override fun onRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay)?.isRefreshing = false

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Registered before the view exists but tied to viewLifecycleOwner, so it is removed with
        // each view. An event typed RcAdaptorInfoCategoryCapsule marks the list fully loaded and stops the
        // spinner. Any event carrying an error shows a dialog.
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { event ->
            if (event.type == RcAdaptorInfoCategoryCapsule::class) {
                isCategoryLoaded = true

                view?.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay)?.isRefreshing = false
            }

            event.error?.let {
                // Shown for any event that carries an error, whatever its type, including a
                // capsule-typed one.
                showErrorDialog(this, it, CategoryDialogListener(this))
            }

        })
        return inflater.inflate(R.layout.frag_info_category, container, false)
    }

    override fun onDestroyView() {
        // Drops the adapter with the view; onViewCreated makes a new one over categoryItems.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, navArgs.title, requireActivity() as MainActivity)
        view.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay)
            .setOnRefreshListener(this)

        view.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )
        val rc = view.findViewById<RecyclerView>(R.id.infoCategory_rc)

        // The column count comes from a resource, so it can differ by screen configuration.
        val columnCount = rc.resources.getInteger(R.integer.info_subtitle_column_count)
        layoutManager = GridLayoutManager(rc.context, columnCount, RecyclerView.VERTICAL, false)
        rc.layoutManager = layoutManager

        rc.setHasFixedSize(true)
        rc.itemAnimator = object : InterpolatedItemAnimator(DecelerateInterpolator()) {}

        rc.isNestedScrollingEnabled = true
        adapter = CategoryAdapter(categoryItems, 0, this)
        rc.adapter = adapter

        rc.addOnScrollListener(object :
            EndlessScrollListener(layoutManager!!) {
            override fun isLoading() = isCategoryLoaded
            override fun isLastPage() = isLoadingMore
            override fun loadMore() {
                // Marks a request as pending and shows the spinner; the next categoryPage emission
                // clears both, while the end-of-list event only hides the spinner.
                isLoadingMore = true
                view.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay).isRefreshing = true
                viewModel.run {
                    Timber.d(
                        "fetchMoreCategoryPosts, on categoryIdSelected=${categoryId}, currentPage=${categoryPage.value?.current_page}, lastPage=${categoryPage.value?.last_page}"
                    )

                    // Once the last page has been reached, report the list as fully loaded instead of fetching
                    if (categoryPage.value != null && categoryPage.value!!.current_page >= categoryPage.value!!.last_page)
                        // For example, with current_page 3 and last_page 3 this event is posted
                        // with no error, so the errorEvent observer sets isCategoryLoaded and
                        // hides the spinner without a dialog.
                        errorEvent.value = ResultEvent(RcAdaptorInfoCategoryCapsule::class, null)
                    else
                        viewModelScope.launch {
                            // Runs in the view model's scope, so it outlives this view; its result
                            // arrives through categoryPage.
                            fetchMoreCategoryPosts(viewModel)
                        }
                }

            }
        })

        HandleToolbarElevation(rc, requireActivity() as MainActivity)

        // LiveData redelivers its latest page to each new view, and the duplicate check below
        // absorbs that repeat.
        viewModel.categoryPage.observe(viewLifecycleOwner, {
            isLoadingMore = false
            view.findViewById<SwipeRefreshLayout>(R.id.infoCategory_swipeRefreshLay).isRefreshing = false
            // A null page only clears the loading state; the progress bar stays visible until a
            // non-null page arrives.
            it?.run {

                view.findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE

                val newItems = data.map { post ->
                    RcAdaptorInfoCategoryCapsule(
                        post.id,
                        ImageSource.UrlImage(post.picture_url),
                        post.post_title
                    )
                }
                // Skip a page whose items were already added
                if (newItems.isNotEmpty() && !categoryItems.contains(newItems[0])) {
                    // Only the page's first item is checked, using the capsule's equality; with 20
                    // items shown and a fresh page of 10, start is 20 and positions 20 to 29 are
                    // inserted.
                    val start = categoryItems.size
                    categoryItems.addAll(newItems)
                    adapter?.notifyItemRangeInserted(start, newItems.size)
                }
            }

        })
    }

    companion object {
        private const val INITIAL_FLAG = 0
    }
}

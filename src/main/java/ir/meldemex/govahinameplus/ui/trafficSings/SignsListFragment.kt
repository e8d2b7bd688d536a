/*
 * Shows traffic signs in a grid by appending each page that the shared TrafficSignsViewModel
 * publishes in trafficContent to the signs list behind a BookmarkAdapter. Scrolling to the end
 * asks the view model for the next page, unless current_page has reached last_page. In that case
 * it posts an errorEvent with no error, which stops the refresh spinner. A bookmark tap flips the
 * item at once, asks the view model to save the change, and flips it back with a message if that
 * fails. The signs list lives as long as the fragment instance, while the adapter and views belong
 * to the current view, so notify calls do nothing once the view is gone.
 */
package ir.meldemex.govahinameplus.ui.trafficSings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import animators.InterpolatedItemAnimator

import event.ResultEvent

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficContentJsonPagination
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.list.BookmarkAdapter
import app.list.RcAdaptor3TitleBigPicCapsule
import app.list.BookmarkListener
import app.list.EndlessScrollListener
import app.list.ImageSource

import timber.log.Timber

import ui.trafficSigns.viewmodel.fetchMoreDataList
import ui.trafficSigns.viewmodel.SignsListFragmentArgs
import ui.trafficSigns.viewmodel.toggleBookmark
import ui.trafficSigns.viewmodel.TrafficSignsViewModel

/**
 * Each access looks the view up again through requireView, so these throw IllegalStateException
 * whenever the fragment has no view.
 */
private val androidx.fragment.app.Fragment.frag_mode2_rc get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frag_mode2_rc)
private val androidx.fragment.app.Fragment.frag_mode2_swipeRefreshLay get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.frag_mode2_swipeRefreshLay)
private val androidx.fragment.app.Fragment.my_progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.my_progressBar)

class SignsListFragment : Fragment(), BookmarkListener {
    companion object {
        const val initialPage = 0
    }

    // Supplies the toolbar title.
    private val args by navArgs<SignsListFragmentArgs>()
    // Scoped to the activity, so the paging state is shared with the activity's other fragments
    // and outlives this fragment's view.
    val viewModel by activityViewModels<TrafficSignsViewModel>()
    // The adapter is given this same list, so every change here must be followed by the matching
    // notify call. It survives view recreation, unlike the adapter.
    val signs = ArrayList<RcAdaptor3TitleBigPicCapsule>()
    private var adapter: BookmarkAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    // True from a loadMore call until the next trafficContent emission; isLastPage returns it.
    private var canLoadMore = true
    // Set to true when an errorEvent of the TrafficContentJsonPagination type arrives, and never
    // reset here; isLoading returns it.
    private var firstPageLoaded = false

    override fun onBookmarkClicked(dataCapsule: RcAdaptor3TitleBigPicCapsule, position: Int) {
        // Flips the flag, writes the capsule back at the index found by equality and redraws only
        // the tapped row. It runs once for the immediate change and again to undo it.
        fun toggle() {
            val bookmarked = !dataCapsule.isBookmarked
            dataCapsule.isBookmarked = bookmarked
            signs[signs.indexOf(dataCapsule)] = dataCapsule
            adapter?.notifyItemRangeChanged(position, 1)
        }

        toggle()

        //Has error?
        lifecycleScope.launch {
            // Read inside the coroutine, after the first toggle, so set holds the new state the
            // user asked for.
            val set = dataCapsule.isBookmarked
            val id = dataCapsule.id
            Timber.d("toggleBookmark, set = $set, id = $id")
            // The bookmark request runs in the view model's scope
            val result = withContext(viewModel.viewModelScope.coroutineContext) {
                viewModel.toggleBookmark(set, id)
            }
            // On failure the same toggle runs again, which restores the old flag, and a network
            // error message is shown.
            if (!result) {
                toggle()
                QuickMsg(this@SignsListFragment, getString(R.string.networkError_msg))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Tied to the view lifecycle, so it is removed with the view. An event typed
        // TrafficContentJsonPagination marks paging as answered and stops the spinner even when
        // error is null, which is how loadMore reports the last page.
        viewModel.errorEvent.observe(viewLifecycleOwner, object : Observer<ResultEvent<*>> {
            override fun onChanged(event: ResultEvent<*>) {
                if (event.type == TrafficContentJsonPagination::class) {
                    firstPageLoaded = true
                    frag_mode2_swipeRefreshLay.isRefreshing = false
                }
                event.error?.let {
                    // The dialog's listener receives the event itself as well as this fragment.
                    showErrorDialog(this@SignsListFragment, it, SignsListErrorListener(this@SignsListFragment, event))
                }
            }
        })
        return inflater.inflate(R.layout.frag_mode_2, container, false)
    }

    override fun onDestroyView() {
        // With the adapter dropped, the adapter?. notify calls do nothing until onViewCreated
        // builds a new adapter over the same signs list.
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState1: Bundle?) {
        super.onViewCreated(view, savedInstanceState1)

        //Toolbar
        run {
            setTitle(this, args.title, requireActivity() as MainActivity)
        }

        //SwipeRefreshLayout
        run {
            frag_mode2_swipeRefreshLay.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull to refresh only clears the indicator and loads nothing.
                    frag_mode2_swipeRefreshLay.isRefreshing = false
                }
            })
            frag_mode2_swipeRefreshLay.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        }

        //RecyclerView
        run {
            frag_mode2_rc.apply {
                //Init
                val columnCount = resources.getInteger(R.integer.signs_column_count)
                this@SignsListFragment.layoutManager = GridLayoutManager(context, columnCount, GridLayoutManager.VERTICAL, false)
                setLayoutManager(this@SignsListFragment.layoutManager)
                this@SignsListFragment.adapter = BookmarkAdapter(signs, this@SignsListFragment)
                setAdapter(this@SignsListFragment.adapter)
                setHasFixedSize(false)
                isNestedScrollingEnabled = true

                //Animation
                itemAnimator = object : InterpolatedItemAnimator(DecelerateInterpolator()) {

                }

                //Load more on scroll
                addOnScrollListener(object : EndlessScrollListener(this@SignsListFragment.layoutManager!!) {
                    override fun loadMore() {
                        // Raised here and lowered again by the trafficContent observer when a page
                        // arrives.
                        canLoadMore = true
                        frag_mode2_swipeRefreshLay.isRefreshing = true

                        val model = viewModel
                        Timber.d("fetchMoreDataList, target Bookmark?= " + model.bookmarkMode)
                        if (model.trafficContent.value != null) {
                            model.trafficContent.value!!.current_page
                        }
                        // No request once the last page is reached
                        if (model.trafficContent.value != null) {
                            // Example: current_page 3 with last_page 3 posts a ResultEvent with a
                            // null error instead of fetching, and the errorEvent observer then
                            // sets firstPageLoaded and stops the spinner.
                            if (model.trafficContent.value!!.current_page >= model.trafficContent.value!!.last_page) {
                                model.errorEvent.value = ResultEvent(TrafficContentJsonPagination::class, null)
                                return
                            }
                        }
                        // The fetch runs in the view model's scope, so it carries on if this view
                        // is destroyed. Its result comes back through trafficContent.
                        model.viewModelScope.launch { model.fetchMoreDataList() }
                    }

                    override fun isLastPage(): Boolean = canLoadMore

                    override fun isLoading(): Boolean = firstPageLoaded
                })

                //Toolbar
                HandleToolbarElevation(this, requireActivity() as MainActivity)
            }
        }

        viewModel.trafficContent.observe(viewLifecycleOwner, object : Observer<TrafficContentJsonPagination?> {
            override fun onChanged(data: TrafficContentJsonPagination?) {
                // Every emission, null included, ends the current load and hides both indicators.
                canLoadMore = false
                frag_mode2_swipeRefreshLay.isRefreshing = false
                my_progressBar.visibility = View.GONE

                if (data != null) {
                    if (!data.dataList.isNullOrEmpty()) {
                        // Each item becomes a capsule carrying its id, picture URL as a URL image
                        // source, sign name and bookmark flag.
                        val dataCapList = data.dataList.map { dataCap ->
                            RcAdaptor3TitleBigPicCapsule(dataCap.id, ImageSource.UrlImage(dataCap.picture_url), dataCap.traffic_sign_name, dataCap.isBookmark)
                        }

                        // Only the first item of the page is checked: if it is already in signs
                        // (by RcAdaptor3TitleBigPicCapsule equality), the whole page is skipped. LiveData hands
                        // its last value to a new observer, so a recreated view would otherwise
                        // append the same page again.
                        if (!signs.contains(dataCapList[0])) {
                            val count = signs.size
                            signs.addAll(dataCapList)
                            // Example: with 20 signs already shown and a 10-item page, rows 20 to
                            // 29 are reported as inserted.
                            adapter?.notifyItemRangeInserted(count, data.dataList.size)
                            frag_mode2_rc.requestLayout()
                        }
                        return
                    }
                }

                // No data: show the progress bar and empty the list
                my_progressBar.visibility = View.VISIBLE
                // A null or empty value empties the list and shows the progress bar again.
                signs.clear()
                adapter?.notifyDataSetChanged()
            }
        })
    }


}

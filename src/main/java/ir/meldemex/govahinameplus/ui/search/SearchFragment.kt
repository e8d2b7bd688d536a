/*
 * Runs a search screen on top of a view model that is shared at activity scope and looked up by
 * the class of a Parcelable passed in the arguments. Pressing enter, done or search clears the
 * list and calls search on that view model, optionally scoped to a subcategory. Results arrive
 * through an observed list and are appended to a local list that backs the adapter. When filter
 * text is present, a scroll listener asks for further pages. That listener shares the isLoading
 * and isEndReached flags with the observers and the editor action. A tile click stores the tile's
 * id in the view model and navigates on, passing the same view model along.
 */
package ir.meldemex.govahinameplus.ui.search

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import animators.InterpolatedItemAnimator
import app.list.EndlessScrollListener
import app.list.TileAdapter
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.TileListener

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.showErrorDialog

import base.BaseViewModel
import base.SearchArgs

class SearchFragment : Fragment() , TileListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Supplies filterText and subcategoryId, which decide whether the filter radio is shown and
     * whether paging is enabled.
     */
    private val fragmentArgs: SearchArgs by navArgs()
    /**
     * Milliseconds used both for the background fade and for the layout transition.
     */
    private val animationDuration: Long = 500
    private var query = ""
    /**
     * True from the moment a search or page request starts until results arrive, so the scroll
     * listener does not ask for the same page twice.
     */
    private var isLoading = false
    /**
     * Set only by an error event of type Int and cleared by a new search, and it stops further
     * page requests.
     */
    private var isEndReached = false
    /**
     * Nullable so it can be dropped in onDestroyView, and every notify call goes through ?. so it
     * does nothing once the adapter is gone.
     */
    private var resultAdapter: TileAdapter? = null
    /**
     * Assigned in onCreateView before any observer or listener can use it.
     */
    private lateinit var searchVM: BaseViewModel
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Backing list shared with the adapter, so every change to it must be followed by a notify
     * call.
     */
    private val results = ArrayList<RcAdaptor1SimpleTileCapsule>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Missing arguments or a missing array under this key throw through the !! operators.
        val parsArray = arguments!!.getParcelableArray(getString(R.string.search_viewModel_key))!!
        if (parsArray[0] is BaseViewModel) {
            // Only the runtime class of the passed object is used, and the instance actually used
            // is the one ViewModelProvider keeps for the activity.
            val mClass = (parsArray[0] as BaseViewModel).javaClass
            this.searchVM = ViewModelProvider(requireActivity()).get(mClass)
        } else
            throw ExceptionInInitializerError("pass ViewModel Parcelable that inherit #ContentViewModelAbstract")

        // An error event whose type is Int::class ends paging and stops the spinner, and any
        // attached error is shown in a dialog that ignores its callbacks.
        searchVM.getError().observe(viewLifecycleOwner, { event ->
            if (event.type == Int::class) {
                isEndReached = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).isRefreshing = false
            }
            event.error?.let {
                showErrorDialog(this, it, NoOpDialogListener())
            }
        })
        return inflater.inflate(R.layout.frag_search, container, false)
    }

    override fun onDestroyView() {
        resultAdapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Empty result layout, splitter and progress bar start hidden and are revealed by the
        // results observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayoutCompat>(R.id.search_empty_lay).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.search_splitter).visibility = View.INVISIBLE

        // Without filter text the radio group is hidden, so every search is unscoped; otherwise
        // the filter radio button is labelled with that text.
        if (getSearchArgs().filterText.isNullOrEmpty())
            requireView().findViewById<RadioGroup>(R.id.search_rg).visibility = View.GONE
        else
            requireView().findViewById<AppCompatRadioButton>(R.id.search_filter_here_rb).text = getSearchArgs().filterText

        // Returns true to consume the action; other keys return false and fall through to the
        // default handling.
        requireView().findViewById<AppCompatEditText>(R.id.search_et).setOnEditorActionListener { _, i, keyEvent ->
            if (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER || i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_SEARCH) {
                isLoading = true
                // A new search pages from its start, even if the last one reached its end.
                isEndReached = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).isRefreshing = true
                // Clearing first means the next results land in an empty list and take the
                // first-batch branch of the observer.
                results.clear().also { resultAdapter?.notifyDataSetChanged() }
                val isCheckFilter = (requireView().findViewById<RadioGroup>(R.id.search_rg).checkedRadioButtonId == R.id.search_filter_here_rb)
                query = requireView().findViewById<AppCompatEditText>(R.id.search_et).text.toString()
                // With filterText "X" and the filter radio checked, the search gets subcategoryId;
                // with the other radio checked, or with no filter text, it gets null.
                val subCatId: Int? = if(!getSearchArgs().filterText.isNullOrEmpty())
                                                if (isCheckFilter) getSearchArgs().subcategoryId else null
                                            else null
                searchVM.search(query,subCatId)
                requireView().findViewById<AppCompatEditText>(R.id.search_et).clearFocus()
                // Clearing focus alone does not close the keyboard, so it is hidden explicitly.
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager    //to hide soft keyboard
                imm.hideSoftInputFromWindow(requireView().findViewById<AppCompatEditText>(R.id.search_et).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                true
            } else {
                false
            }
        }

        val searchRecycler: RecyclerView = requireView().findViewById(R.id.search_rc)
        layoutManager = LinearLayoutManager(searchRecycler.context, RecyclerView.VERTICAL, false)
        searchRecycler.layoutManager = layoutManager
        resultAdapter = TileAdapter(results, this@SearchFragment, true)
        searchRecycler.adapter = resultAdapter
        searchRecycler.setHasFixedSize(true)
        searchRecycler.isNestedScrollingEnabled = false
        searchRecycler.itemAnimator = ResultItemAnimator(DecelerateInterpolator())
        // Paging is attached only for filtered screens, so an unfiltered search shows just its
        // first page.
        if (!getSearchArgs().filterText.isNullOrEmpty())
            searchRecycler.addOnScrollListener(PagingScrollListener(layoutManager,this@SearchFragment))

        searchVM.searchResults.observe(viewLifecycleOwner, {
            isLoading = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).isRefreshing = false
            requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.INVISIBLE
            // Fades the background image once; after its alpha reaches 0 the check skips further
            // animations.
            if (requireView().findViewById<AppCompatImageView>(R.id.search_bg_imv).alpha != 0F)
                requireView().findViewById<AppCompatImageView>(R.id.search_bg_imv).animate().alpha(0F).
                                                                                            setDuration(animationDuration)

            // A null or empty emission clears everything shown, earlier pages included, and shows
            // the empty layout.
            if (it.isNullOrEmpty()) {
                results.clear().also { resultAdapter?.notifyDataSetChanged() }
                requireView().findViewById<LinearLayoutCompat>(R.id.search_empty_lay).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.search_splitter).visibility = View.INVISIBLE
            } else {
                if (results.isEmpty()) {
                    requireView().findViewById<LinearLayoutCompat>(R.id.search_empty_lay).visibility = View.INVISIBLE
                    requireView().findViewById<View>(R.id.search_splitter).visibility = View.VISIBLE
                    // beginDelayedTransition must run before applyTo so that the bias change to 0,
                    // which moves the field to the top, is animated rather than applied at once.
                    val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.search_const_lay)
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(constraintLayout)
                    // move the search field to the top of the layout
                    constraintSet.setVerticalBias(R.id.search_et, 0F)
                    AutoTransition().apply {
                        duration = animationDuration
                        interpolator = AccelerateDecelerateInterpolator()
                        TransitionManager.beginDelayedTransition(constraintLayout,this)
                    }
                    constraintSet.applyTo(constraintLayout)
                    results.addAll(it)
                    resultAdapter?.notifyDataSetChanged()
                } else {
                    // A page whose first item is already shown is skipped, so a re-delivered page
                    // is not appended twice; contains relies on the capsule's equals. For example,
                    // with 20 items shown, a new page of 10 is inserted at positions 20 to 29.
                    if (!results.contains(it[0])) {
                        val oldSize = results.size
                        results.addAll(it)
                        resultAdapter?.notifyItemRangeInserted(oldSize, it.size)
                    }
                }
            }
        })
    }
    /**
     * Returns the navigation arguments read through navArgs.
     */
    fun getSearchArgs(): SearchArgs = fragmentArgs
    override fun onTileClicked(dataCapsule: RcAdaptor1SimpleTileCapsule, position: Int) {
        // The subcategory id has to be set before navigating because the view model itself is
        // handed to the next screen.
        searchVM.setSubcategoryId(dataCapsule.id)  // tell the view model which subcategory to open
        val args = Bundle()
        // The cast holds because the instance has the same class as the Parcelable taken from the
        // arguments; the next screen reads it under the content key, the same way this fragment
        // reads its own.
        args.putParcelableArray(getString(R.string.content_viewModel_key), arrayOf(this@SearchFragment.searchVM as Parcelable))
        args.putString("title", dataCapsule.title)
        NavHostFragment.findNavController(this).navigate(R.id.action_searchFragment_to_contentFragment, args)
    }

    override fun onRefresh() {
        // Pull-to-refresh does not reload anything and only stops the indicator.
        requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).isRefreshing = false
    }

    /**
     * Holds the fragment and reads and writes its flags directly, so page requests follow the same
     * loading and end state as the observers.
     */
    private class PagingScrollListener(layoutManager: LinearLayoutManager, private val fragment: SearchFragment) : EndlessScrollListener(layoutManager) {
        override fun isLastPage(): Boolean = fragment.isEndReached
        override fun isLoading(): Boolean = fragment.isLoading
        override fun loadMore() {
            // Setting isLoading before the request blocks repeat loadMore calls until the results
            // observer clears it.
            fragment.isLoading = true
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.search_swipeRefreshLay).isRefreshing = true
            fragment.searchVM.searchNextPage()
        }
    }

    /**
     * Passes the interpolator to InterpolatedItemAnimator and adds no behaviour of its own.
     */
    private class ResultItemAnimator(interpolator: Interpolator) : InterpolatedItemAnimator(interpolator)
}

/*
 * Shows one content item from a view model whose class comes from the fragment's arguments, as
 * HTML in a WebView or as plain text with an optional picture pager. onCreateView resolves the
 * activity-scoped view model and observes its errors. onViewCreated puts the screen in its loading
 * state and then observes the content LiveData, filling the title, pictures, body, page number and
 * bookmark state. It also wires previous/next buttons that reset the screen and ask the view model
 * for a sibling item. The bookmarked flag is shared by the content observer and the options menu,
 * and the menu is hidden while loading and turned on once content arrives.
 */
package ir.meldemex.govahinameplus.ui.content

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import common.PictureAdapter
import common.PictureItem
import ui.exam.base.ContentArgs
import ui.exam.base.ContentViewModel
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.PictureJson
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import kotlinx.coroutines.launch
import androidx.navigation.fragment.NavHostFragment

class ContentFragment : Fragment() {

    /**
     * Assigned in onCreateView; the menu, observers and buttons all read it, so nothing here may
     * run before onCreateView.
     */
    lateinit var viewModel: ContentViewModel

    companion object {
        const val initialPosition: Int = 0
    }

    private val navArgs: ContentArgs by navArgs()

    /**
     * Current bookmark state shown by the menu; set from each loaded item and flipped at once by
     * menu taps, before the server confirms.
     */
    var bookmarked = false
    /**
     * Text sent by the share action; stays empty until the first item arrives.
     */
    var postUrl = ""
    /**
     * Last HTML loaded into the WebView; resetViews blanks the WebView only when this is
     * non-empty, so plain-text-only sessions skip that work.
     */
    var htmlContent = ""
    /** Ties the picture tabs to the pager; detached before the next item attaches its own. */
    private var mediator: TabLayoutMediator? = null

    /**
     * Puts the screen back in its loading state: text cleared, buttons, pager and tabs hidden,
     * progress bar shown. Runs once when the view is created and again before each sibling load,
     * so the old item never shows under the new one.
     */
    fun resetViews() {
        requireView().findViewById<AppCompatTextView>(R.id.content_txt).text = ""
        if (htmlContent.isNotEmpty()) {
            requireView().findViewById<WebView>(R.id.content_webview).loadData(
                "",
                "text/html",
                "UTF-8"
            )
            requireView().findViewById<WebView>(R.id.content_webview).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.background)
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.content_btns_lay).visibility = View.INVISIBLE
        requireView().findViewById<ViewPager2>(R.id.content_viewPager).visibility = View.GONE
        requireView().findViewById<TabLayout>(R.id.content_tabLayout).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.VISIBLE

        // Hides bookmark and share while loading so they cannot act on the item being replaced;
        // the content observer turns the menu back on.
        setHasOptionsMenu(false)
    }

    /**
     * The menu resource holds two bookmark items and a share item; this keeps only those that
     * apply and attaches their click handlers.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // When the content can be neither bookmarked nor shared, nothing is inflated and the menu
        // stays empty.
        if (viewModel.isBookmarkable() || viewModel.isShareable()) {
            inflater.inflate(R.menu.content_menu, menu)
            if (viewModel.isBookmarkable()) {
                menu.findItem(R.id.menu_bookmark).setOnMenuItemClickListener {
                    // Optimistic toggle: flip the flag and rebuild the menu now, then call
                    // updateBookmark. If it returns false, show a network error, flip back and
                    // rebuild again. Example: bookmarked false, tap, flag becomes true and
                    // menu_bookmark_off shows; on failure the flag returns to false and
                    // menu_bookmark shows again.
                    bookmarked = !bookmarked
                    (requireContext() as Activity).invalidateOptionsMenu()
                    lifecycleScope.launch {
                        if (
                            !viewModel.updateBookmark(bookmarked, viewModel.getId())
                        ) {
                            QuickMsg(this@ContentFragment, getString(R.string.networkError_msg))
                            bookmarked = !bookmarked
                            (requireContext() as Activity).invalidateOptionsMenu()
                        }
                    }
                    // Returning false leaves the click unconsumed, so the normal menu item
                    // handling still runs after this listener.
                    false
                }
                // Same handler as the other bookmark item, because only one of the two is present
                // at any time.
                menu.findItem(R.id.menu_bookmark_off).setOnMenuItemClickListener {
                    bookmarked = !bookmarked
                    (requireContext() as Activity).invalidateOptionsMenu()
                    lifecycleScope.launch {
                        if (
                            !viewModel.updateBookmark(bookmarked, viewModel.getId())
                        ) {
                            QuickMsg(this@ContentFragment, getString(R.string.networkError_msg))
                            bookmarked = !bookmarked
                            (requireContext() as Activity).invalidateOptionsMenu()
                        }
                    }
                    false
                }
                // The flag picks the single bookmark item to keep: true keeps menu_bookmark_off,
                // false keeps menu_bookmark.
                if (bookmarked) {
                    menu.removeItem(R.id.menu_bookmark)
                } else {
                    menu.removeItem(R.id.menu_bookmark_off)
                }
            } else {
                menu.removeItem(R.id.menu_bookmark)
                menu.removeItem(R.id.menu_bookmark_off)
            }
            if (viewModel.isShareable()) {
                menu.findItem(R.id.menu_share_link).setOnMenuItemClickListener { item: MenuItem ->
                    try {
                        // Shares postUrl as plain text through a chooser; any exception while
                        // starting it is caught and shown as a short message.
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, postUrl)
                        startActivity(Intent.createChooser(sendIntent, "اشتراک با ... "))
                    } catch (e: Exception) {
                        QuickMsg(this@ContentFragment, getString(R.string.about_webView_NotFound))
                    }
                    false
                }
            } else {
                menu.removeItem(R.id.menu_share_link)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // The argument under content_viewModel_key must be a parcelable array; both !! throw if it
        // is missing. Only its first element is read, and only to learn the view model class.
        val viewArray = arguments!!.getParcelableArray(getString(R.string.content_viewModel_key))!!

        val parcelable = viewArray[0] as? ContentViewModel
            ?: throw ExceptionInInitializerError("pass ViewModel Parcelable that inherit #ContentViewModelAbstract")
        // Scoping to the activity gives back the instance the activity already holds for that
        // class; the parcelable's own field values are not used.
        viewModel = ViewModelProvider(requireActivity()).get(parcelable.javaClass)

        // Events reach this observer only once the view lifecycle has started, so requireView
        // inside it finds the inflated layout.
        viewModel.getError().observe(
            viewLifecycleOwner,
            { event ->
                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
                // For Int-typed errors, reassigning the current value makes LiveData notify again.
                // The content observer then redraws the item that is still held.
                if(event.type == Int::class){
                    viewModel.getContentLiveData().value = viewModel.getContentLiveData().value
                }
                event.error?.let {
                    showErrorDialog(
                        this,
                        it,
                        object : MyDialogListener {
                            override fun onBtnClicked() {
                                // For errors whose type is not Int, the button loads the same
                                // content again.
                                if(event.type != Int::class)
                                    viewModel.apply {
                                        setSubcategoryId(getId())
                                    }
                            }

                            // Only non-Int errors leave the screen when dismissed; Int-typed
                            // errors keep the user on the redrawn content.
                            override fun onDismiss() {
                                if(event.type != Int::class){
                                    NavHostFragment.findNavController(this@ContentFragment).navigateUp()
                                }
                            }
                        }
                    )
                }
            }
        )

        return inflater.inflate(R.layout.frag_content, container, false)

    }

    override fun onDestroyView() {
        requireView().findViewById<WebView>(R.id.content_webview).onPause()
        requireView().findViewById<WebView>(R.id.content_webview).destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the navigation title while loading; the loaded item's own title replaces it.
        setTitle(this, navArgs.title, requireActivity() as MainActivity)
        // Reset comes before observing, because the observer may fire at once if the view model
        // already holds a value.
        resetViews()

        viewModel.getContentLiveData().observe(
            viewLifecycleOwner,
            { data ->
                if (data == null) showErrorDialog(
                    this,
                    ErrorJson(
                        getString(R.string.error_noData_title),
                        getString(R.string.error_getData_msg),
                        getString(R.string.error_noData_btn)
                    ),
                    object : MyDialogListener {
                        override fun onBtnClicked() {
                            NavHostFragment.findNavController(this@ContentFragment).navigateUp()
                        }

                        override fun onDismiss() {
                            NavHostFragment.findNavController(this@ContentFragment).navigateUp()
                        }
                    })
                else {
                    // Rebuilds the menu for the new item, undoing the hide done by resetViews.
                    setHasOptionsMenu(true)
                    requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
                    // title
                    setTitle(this, data.title, requireActivity() as MainActivity)
                    //====================================================================================================================
                    //pictures
                    if (!data.isHtml) {
                        // Pictures apply only to non-HTML items; HTML items keep pager and tabs
                        // hidden as resetViews left them.
                        if (data.pictures.isEmpty()) {
                            requireView().findViewById<ViewPager2>(R.id.content_viewPager).visibility = View.GONE
                            requireView().findViewById<TabLayout>(R.id.content_tabLayout).visibility = View.GONE
                        }
                        //we set header images
                        else {
                            val listImages = data.pictures.map { item: PictureJson ->
                                PictureItem(url = item.url)
                            }
                            requireView().findViewById<ViewPager2>(R.id.content_viewPager).apply {
                                adapter = PictureAdapter(listImages)
                            }
                            requireView().findViewById<ViewPager2>(R.id.content_viewPager).visibility = View.VISIBLE
                            // Tabs appear only with two or more pictures. With exactly one, the
                            // pager shows it and the tabs stay hidden. Tab labels are empty, so
                            // each tab is only a position marker.
                            if (listImages.size > 1) {
                                mediator?.detach()
                                mediator = TabLayoutMediator(
                                    requireView().findViewById<TabLayout>(R.id.content_tabLayout),
                                    requireView().findViewById<ViewPager2>(R.id.content_viewPager)
                                ) { tab, _ -> tab.text = "" }.apply { attach() }
                                requireView().findViewById<TabLayout>(R.id.content_tabLayout)
                                    .visibility = View.VISIBLE
                            }
                        }
                    }
                    postUrl = data.post_url
                    //====================================================================================================================
                    //txt or webView
                    if (data.isHtml) {
                        //render webView
                        requireView().findViewById<WebView>(R.id.content_webview).visibility = View.VISIBLE
                        requireView().findViewById<WebView>(R.id.content_webview)
                            .setOnLongClickListener { true }
                        requireView().findViewById<WebView>(R.id.content_webview).isLongClickable =
                            false
                        // Declares a font face that loads the bundled asset font, injected into
                        // the page's head.
                        val customCss = """
                            <style>
                            @font-face {
                                font-family: 'IranSans';
                                src: url('file:///android_asset/fonts/IRAN_SansMobile(FaNum).ttf')  format('truetype');

                            }
                            </style>
                            """.trimIndent()
                        val css = StringBuilder(data.content)
                        // Inserts the style right before the first "</head>", so HTML content must
                        // contain that tag. Without it indexOf gives -1 and insert throws.
                        css.insert(css.indexOf("</head>"), customCss)
                        htmlContent = css.toString()
                        // The base URL lets relative references in the HTML resolve against app
                        // resources; the font itself uses an absolute asset URL.
                        requireView().findViewById<WebView>(R.id.content_webview).loadDataWithBaseURL(
                            "file:///android_res/",
                              htmlContent,
                            "text/html",
                            "UTF-8", ""
                        )
                    } else {
                        requireView().findViewById<WebView>(R.id.content_webview).visibility = View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.content_txt).text = data.content
                    }
                    //====================================================================================================================
                    //page_number field
                    if (data.page_number.isNullOrEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.content_page_number_txt)
                            .visibility = View.GONE
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.content_page_number_txt)
                            .visibility = View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.content_page_number_txt).text =
                            String.format(
                                getString(R.string.content_page),
                                Integer.parseInt(data.page_number)
                            )
                    }
                    //====================================================================================================================
                    //bookmark
                    bookmarked = data.isBookmark
                    (requireContext() as Activity).invalidateOptionsMenu()
                    //====================================================================================================================
                    //we open btns layout
                    requireView().findViewById<ConstraintLayout>(R.id.content_btns_lay).visibility = View.VISIBLE
                    // Listeners are set again on each content delivery, replacing the old ones;
                    // false asks for the previous sibling, true for the next.
                    requireView().findViewById<AppCompatButton>(R.id.content_btn_previous)
                        .setOnClickListener {
                            resetViews()
                            viewModel.loadSibling(false)
                        }
                    requireView().findViewById<AppCompatButton>(R.id.content_btn_next)
                        .setOnClickListener {
                            resetViews()
                            viewModel.loadSibling(true)
                        }
                    // Scrolls back to the top over 500 ms so each new item starts at its
                    // beginning.
                    requireView().findViewById<NestedScrollView>(R.id.content_NestedScrollView)
                        .smoothScrollTo(0, 0, 500)
                    //====================================================================================================================
                }
            })

        // Created once per view; it watches this scroll view to set the toolbar's elevation.
        HandleToolbarElevation(
            requireView().findViewById<NestedScrollView>(R.id.content_NestedScrollView),
            requireActivity() as MainActivity
        )
    }
}

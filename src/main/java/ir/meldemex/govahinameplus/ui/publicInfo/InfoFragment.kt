/*
 * Builds the public information main page from data fetched through a view model scoped to the
 * activity. onCreateView starts the main page fetch and wires error dialogs, and onViewCreated
 * shows a loading dialog until mainPage emits. Each emission fills the optional image slider and
 * appends one titled horizontal list per category to a vertical container. Clicks on slides,
 * category titles and items go to listener objects that call back into this fragment and its view
 * model. The search menu item passes the same view model to the search screen through navigation
 * arguments.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import common.SliderAdapter
import common.SliderCapsule
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.getDisplayMetrics
import ir.meldemex.govahinameplus.tools.isTablet
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import app.list.CategoryAdapter
import app.list.RcAdaptorInfoCategoryCapsule
import app.list.ImageSource
import app.list.SpacingDecoration
import androidx.navigation.fragment.NavHostFragment
import app.publicinfo.CategoryClickListener
import app.publicinfo.CategoryContentCallback
import app.publicinfo.InfoViewModel
import app.publicinfo.ScrollFadeListener

class InfoFragment : Fragment() {

    /**
     * Scoped to the activity, so other fragments of that activity get this same instance, and
     * fetch results and the chosen content type outlive this fragment's view.
     */
    val viewModel : InfoViewModel by activityViewModels()

    /**
     * Pixel width of one category list item, computed on each mainPage emission before the
     * category adapters are built.
     */
    private var itemWidth = 0
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        val searchMenuItem = menu.findItem(R.id.menu_search_icon)
        // Returning false leaves the click unconsumed, so normal menu item handling still runs
        // after the navigation.
        searchMenuItem.setOnMenuItemClickListener {
            val bundle = Bundle()
            // The view model goes in as a one-element Parcelable array under a key from string
            // resources, so the receiving screen must use the same key.
            bundle.putParcelableArray(this.getString(R.string.search_viewModel_key), arrayOf(viewModel))
            bundle.putString("seasonTitle", "")
            NavHostFragment.findNavController(this)
                .navigate(R.id.action_infoFragment_to_searchFragment, bundle)
            viewModel.setContentType(PIContentType.search)
            false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, including a return from the back stack, so the main page is
        // requested again each time.
        viewModel.fetchMainPage()
        // Only events that carry a non-null error code open the dialog, and its button requests
        // the main page again.
        viewModel.errorEvent.observe(viewLifecycleOwner){
            it.error?.let{code ->
                showErrorDialog(this,code,RetryDialogListener(this))
            }
        }
        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.frag_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Main page loading dialog:
        val dialog = MyDialog(MyDialogType.Loading).apply {
            setLoadingContent(this@InfoFragment.getString(R.string.loading_msg))
            setCancelable(true)
            // The button and dismissal both navigate up, so leaving the loading dialog early also
            // leaves this screen.
            setListener(object : MyDialogListener{
                override fun onBtnClicked() {
                    NavHostFragment.findNavController(this@InfoFragment).navigateUp()
                }
                override fun onDismiss() {
                    NavHostFragment.findNavController(this@InfoFragment).navigateUp()
                }
            })
        }
        // showNow commits at once, so the dialog is already added when the mainPage observer below
        // dismisses it.
        dialog.showNow(childFragmentManager,"LoadingPublicInformation")
        // Observing if main page fetched:
        viewModel.mainPage.observe(viewLifecycleOwner){
            // Closes the loading dialog as soon as any main page value arrives, before the slider
            // and category rows are built.
            dialog.dismiss()
            // Handle slider:
            it.sliderList?.takeIf { items -> items.isNotEmpty() }?.let{sliders ->
                requireView().findViewById<ViewPager2>(R.id.info_viewPager).apply{
                    val sliderTabLay = requireView().findViewById<TabLayout>(R.id.info_tabLayout)
                    val dataCapsules = sliders.map{item ->
                        SliderCapsule(
                            id = item.id,
                            imageSource = ImageSource.UrlImage(item.picture_url),
                            title = item.post_title)
                    }
                    val listener = SliderClickListener(this@InfoFragment)
                    adapter = SliderAdapter(dataCapsules,listener)
                    // A single slide gets no indicator, so the tab strip is hidden; with more
                    // slides the mediator creates one unlabeled tab per page and keeps the
                    // selection in step with swipes.
                    if(sliders.size==1)
                        sliderTabLay.visibility = View.GONE
                    else
                        TabLayoutMediator(
                            sliderTabLay, this,EmptyTabConfigurator
                        ).attach()
                }
            } ?: requireView().findViewById<ConstraintLayout>(R.id.info_slider_lay).apply {
                // A null or empty slider list hides the whole slider section.
                visibility = View.GONE
            }
            // Item width is a share of the screen width, smaller on tablets:
            itemWidth = requireActivity().getDisplayMetrics().widthPixels
            // On a phone 1080 px wide, 1080 × 0.43 = 464.4, which truncates to 464 px; a tablet
            // 1600 px wide gives 1600 × 0.29 = 464 px.
            itemWidth = (itemWidth * if(requireActivity().isTablet()){0.29}else{0.43}).toInt()
            // Each row is inflated with the container as parent only for layout params, not
            // attached, and is added explicitly after its setup.
            it.categoryList.forEach { category ->
                val newView = layoutInflater.inflate(R.layout.lay_item_info_rc,requireView()
                    .findViewById(R.id.info_linearLayCompat),false).apply {
                    findViewById<AppCompatTextView>(R.id.info_rc_info_title).text = category.name
                    findViewById<LinearLayout>(R.id.info_rc_title_lay).setOnClickListener(
                        CategoryClickListener(this@InfoFragment,category))
                    // Configure the recycler view items:
                    findViewById<RecyclerView>(R.id.info_rc_rc).apply {
                        layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
                        layoutAnimation = AnimationUtils.loadLayoutAnimation(this.context,R.anim.rc_layout_animation_info)
                        setHasFixedSize(true)
                        // Turning off nested scrolling leaves vertical scrolling to the outer
                        // NestedScrollView while each row scrolls horizontally.
                        isNestedScrollingEnabled = false
                        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                        val marginPx = resources.getDimension(R.dimen.main_margins_inner)
                        // getDimension returns pixels, and dividing by density turns the value
                        // back into dp before it is truncated: 20 px at density 3.0 gives 6.67,
                        // which becomes 6.
                        this.addItemDecoration(SpacingDecoration(((marginPx / requireActivity().getDisplayMetrics().density).toInt())))
                    }
                    // Each list item keeps only the post's id, picture URL and title.
                    val dataCapsules=category.posts.map{posts ->
                        RcAdaptorInfoCategoryCapsule(
                            id = posts.id,
                            image = ImageSource.UrlImage(posts.picture_url),
                            content = posts.post_title
                        )
                    }
                    val contentListener = CategoryContentCallback(this@InfoFragment, category)
                    // Every row gets the same itemWidth computed above.
                    findViewById<RecyclerView>(R.id.info_rc_rc).adapter = CategoryAdapter(dataCapsules,itemWidth,contentListener)
                    // Here `this` is the inflated row, not the RecyclerView, so ScrollFadeListener
                    // receives the whole row view.
                    findViewById<RecyclerView>(R.id.info_rc_rc).addOnScrollListener(ScrollFadeListener(this))
                }
                // Rows are appended in categoryList order after any views already in the
                // container.
                requireView().findViewById<LinearLayoutCompat>(R.id.info_linearLayCompat).addView(newView)
            }
        }
        // The cast throws unless the host activity is MainActivity.
        requireView().findViewById<NestedScrollView>(R.id.info_nsv).apply {
            HandleToolbarElevation(this,requireActivity() as MainActivity)
        }
    }
}

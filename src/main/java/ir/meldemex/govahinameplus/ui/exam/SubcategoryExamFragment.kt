/*
 * Lists the exam subcategories from the shared activity-scoped view model as tiles and opens the
 * questions screen for a tapped tile. The tile list arrives through subcategoryExamItems, whose
 * observer hides the progress bar and installs a TileAdapter that reports clicks back to
 * onTileClicked. A tap starts fetchQuestionsList with the tile's id and navigates with the tile
 * title as the title argument. Locked tiles in an unpurchased app first go through an ads dialog,
 * whose callbacks do the fetch and the navigation separately. Errors published on errorEvent open
 * an error dialog with SubcategoryBackDialogListener.
 */
package ir.meldemex.govahinameplus.ui.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import exam.ExamViewModel
import exam.SubcategoryArgs
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.ui.MainActivity
import app.list.TileAdapter
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.TileListener

class SubcategoryExamFragment : Fragment(), TileListener {

    private val navArgs: SubcategoryArgs by navArgs()
    /**
     * Shared with QuestionsFragment through the activity, so the fetch started here is the one
     * that screen observes.
     */
    val viewModel: ExamViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Observed before the layout is inflated; each error with a non-null payload opens an
        // error dialog.
        viewModel.errorEvent.observe(viewLifecycleOwner) { response ->
            response.error?.let {
                showErrorDialog(this, it, SubcategoryBackDialogListener(this))
            }
        }
        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* Setup View ***********************************************************************/
        setTitle(this, navArgs.title, requireActivity() as MainActivity)

        // Message Text View
        requireView().findViewById<AppCompatTextView>(R.id.frag_mode1_msg_txt).visibility =
            View.GONE

        // Recycler View
        requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // Nested scrolling is off so the outer NestedScrollView scrolls the list, which is the
            // view the toolbar elevation helper watches.
            isNestedScrollingEnabled = false
        }

        //Nested Scroll View Toolbar Elevation
        HandleToolbarElevation(
            requireView().findViewById<NestedScrollView>(R.id.frag_mode1_nestedScrollView),
            requireActivity() as MainActivity
        )

        // Null emissions are ignored; each non-null list hides the progress bar and replaces the
        // adapter with a new one.
        viewModel.subcategoryExamItems.observe(viewLifecycleOwner) { tiles ->
            tiles?.let { data ->

                requireView().findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE

                // Recycler View
                requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc).run {
                    layoutAnimation =
                        AnimationUtils.loadLayoutAnimation(context, R.anim.rc_layout_animation)
                    // The list is cast to ArrayList, so any other List implementation throws
                    // ClassCastException here; unlockEnabled reflects purchase state at the moment
                    // the list arrives.
                    adapter = TileAdapter(
                        data as ArrayList<RcAdaptor1SimpleTileCapsule>,
                        this@SubcategoryExamFragment,
                        unlockEnabled = getHomeVM().isPurchased()
                    )
                }
            }
        }
    }

    /**
     * Both branches navigate with the same action and a Bundle holding only the tile title under
     * the key title.
     */
    override fun onTileClicked(dataCapsule: RcAdaptor1SimpleTileCapsule, position: Int) {
        // Locked tiles open only after an ad when the app is not purchased
        if (dataCapsule.locked && !getHomeVM().isPurchased()) {
            showAdsDialog(this, object : ShowAdsDialogInterface {
                override fun onClosed(type: Boolean) {
                    // Only a true flag from the ads dialog navigates; onClosed itself does not
                    // fetch, so the question list comes from onSuccess.
                    if (type) {
                        val navControl = NavHostFragment.findNavController(this@SubcategoryExamFragment)
                        // A null tile title throws IllegalArgumentException instead of navigating.
                        val title = dataCapsule.title
                            ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                        val arguments = Bundle()
                        arguments.putString("title", title)
                        navControl.navigate(
                            R.id.action_subCategoryExamFragment_to_questionsFragment,
                            arguments
                        )
                    }
                }

                override fun onSuccess() {
                    viewModel.fetchQuestionsList(dataCapsule.id)
                }

                // A failed ad neither fetches nor navigates.
                override fun onFailed() {}
            })
        }
        else {
            // The fetch starts before navigating, so the request is already underway when
            // QuestionsFragment begins observing questionsPack.
            viewModel.fetchQuestionsList(dataCapsule.id)
            val navControl = NavHostFragment.findNavController(this)
            val title = dataCapsule.title
                ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            val arguments = Bundle()
            arguments.putString("title", title)
            navControl.navigate(
                R.id.action_subCategoryExamFragment_to_questionsFragment,
                arguments)
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}

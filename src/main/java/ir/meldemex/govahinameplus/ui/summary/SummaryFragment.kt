/*
 * Shows the season titles as a vertical tile list and opens a season's levels when a tile is
 * tapped. Each time the view is created, the activity-scoped SummaryViewModel is asked for season
 * titles, and tiles are built from seasonTitles. Load errors open a dialog whose retry repeats the
 * request. Locked tiles pass through an ads dialog unless a purchase is recorded; other tiles load
 * the season's levels before navigating.
 */
package ir.meldemex.govahinameplus.ui.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import ir.meldemex.govahinameplus.R
import app.list.RcAdaptor1SimpleTileCapsule
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import app.list.TileAdapter
import app.list.TileListener
import ui.summary.SummaryViewModel
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

/**
 * Each access looks the view up again through requireView(), so these work only while the view
 * exists.
 */
private val androidx.fragment.app.Fragment.frag_mode1_msg_txt get() = requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.frag_mode1_msg_txt)
private val androidx.fragment.app.Fragment.frag_mode1_rc get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frag_mode1_rc)
private val androidx.fragment.app.Fragment.frag_mode1_nestedScrollView get() = requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView)
private val androidx.fragment.app.Fragment.my_progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.my_progressBar)

@Suppress("DEPRECATION")
class SummaryFragment : Fragment(), TileListener {

    val viewModel: SummaryViewModel by activityViewModels()


    // The tile's id is the season key passed to loadLevels, which the level screen then reads from
    // the shared view model; the tile's title becomes the next screen's title argument.
    override fun onTileClicked(item: RcAdaptor1SimpleTileCapsule, position: Int) {
        if (item.locked && !getHomeVM().isPurchased()){
            // Navigation follows onClosed with shouldClose true, and level loading follows
            // onSuccess, two separate callbacks; onFailed leaves the user on this screen.
            showAdsDialog(this, object : ShowAdsDialogInterface{
                override fun onClosed(shouldClose: Boolean) {
                    if (shouldClose){
                        this@SummaryFragment.findNavController().navigate(R.id.action_summaryFragment_to_levelFragment,
                            Bundle().apply {
                                // A null title throws IllegalArgumentException rather than
                                // navigating.
                                putString("title", item.title
                                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                            }
                        )
                    }
                }

                override fun onSuccess() {
                    viewModel.loadLevels(item.id)
                }

                override fun onFailed() {}
            })
        }else{
            viewModel.loadLevels(item.id)
            NavHostFragment.findNavController(this).navigate(R.id.action_summaryFragment_to_levelFragment,
                Bundle().apply {
                    putString("title", item.title
                        ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                }
            )
        }
    }


    //  ****************** View Management ******************
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        viewModel.errorEvents.observe(
            viewLifecycleOwner,
            Observer { response ->
                response.error?.let {
                    showErrorDialog(this, it, SummaryDialogListener(this))
                }
            }
        )
        // This runs on every view creation, including a return from the level screen, so titles
        // are fetched again each time.
        viewModel.loadSeasonTitles()
        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onDestroy() {
        // Clearing the activity's ViewModelStore clears every activity-scoped view model,
        // including the shared SummaryViewModel, so the next visit to this flow starts from a new
        // instance.
        requireActivity().viewModelStore.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        frag_mode1_msg_txt.visibility = View.GONE

        //  ******** RecyclerView ********
        val rc = frag_mode1_rc
        rc.layoutManager = LinearLayoutManager(rc.context, OrientationHelper.VERTICAL, false)
        rc.setHasFixedSize(true)
        rc.isNestedScrollingEnabled = false
        HandleToolbarElevation(frag_mode1_nestedScrollView, requireActivity() as MainActivity)

        //  ****************** Populating ******************
        viewModel.seasonTitles.observe(viewLifecycleOwner, Observer{
            // Unlike the level screen, there is no empty check here: any emission hides the
            // progress bar, even an empty list.
            my_progressBar.visibility = View.GONE

            //  recyclerView
            val animation = AnimationUtils.loadLayoutAnimation(rc.context, R.anim.rc_layout_animation)
            rc.layoutAnimation = animation
            // The cast requires seasonTitles to hold an ArrayList and throws ClassCastException
            // otherwise; the purchase flag is read once per emission.
            rc.adapter = TileAdapter(it as ArrayList<RcAdaptor1SimpleTileCapsule>, this, getHomeVM().isPurchased())
        })
    }
}

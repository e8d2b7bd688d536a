/*
 * Lists the levels of one season and opens a level's topic list when a row is tapped. Levels
 * arrive through accessLevels on a SummaryViewModel scoped to the activity, so the screens before
 * and after this one share the same instance. Load errors from its errorEvents open a dialog whose
 * retry reloads levels. Locked rows go through an ads dialog unless the home view model reports a
 * purchase; other rows load their topics and navigate at once.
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
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.getHomeVM
import ir.meldemex.govahinameplus.tools.setTitle
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import app.list.OnItemClickListener
import app.list.TitleMessageAdapter
import app.list.TitleMessageCapsule
import ui.exam.base.ContentArgs
import ui.summary.SummaryViewModel

/**
 * Each of these looks the view up again on every access through requireView(), so it may only be
 * used while the fragment's view exists; otherwise requireView throws IllegalStateException.
 */
private val androidx.fragment.app.Fragment.frag_mode1_msg_txt get() = requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.frag_mode1_msg_txt)
private val androidx.fragment.app.Fragment.frag_mode1_rc get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frag_mode1_rc)
private val androidx.fragment.app.Fragment.frag_mode1_nestedScrollView get() = requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView)
private val androidx.fragment.app.Fragment.my_progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.my_progressBar)

@Suppress("DEPRECATION")
class LevelFragment : Fragment(), OnItemClickListener{

    val args: ContentArgs by navArgs()
    // Activity scope means loadTopics called here fills the same instance that the content list
    // screen reads after navigation.
    val viewModel: SummaryViewModel by activityViewModels()


    // The capsule's itemId is the key passed to loadTopics, and its title becomes the next
    // screen's title argument.
    override fun onItemClick (capsule: TitleMessageCapsule, position: Int) {
        if (capsule.locked && !getHomeVM().isPurchased()){
            // On the ads path, navigation waits for onClosed with shouldClose true, while topics
            // load only from onSuccess, so two separate callbacks drive the two steps; onFailed
            // does nothing.
            showAdsDialog(this, object : ShowAdsDialogInterface{
                override fun onClosed(shouldClose: Boolean) {
                    if (shouldClose){
                        this@LevelFragment.findNavController().navigate(R.id.action_levelFragment_to_contentListFragment,
                            Bundle().apply {
                                // A null title throws IllegalArgumentException instead of
                                // navigating.
                                putString("title", capsule.title
                                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                            }
                        )
                    }
                }

                override fun onSuccess() {
                    viewModel.loadTopics(capsule.itemId)
                }

                override fun onFailed() {}
            })
        }else{
            // Topics are requested before navigating, on the shared view model that the next
            // screen also uses.
            viewModel.loadTopics(capsule.itemId)
            NavHostFragment.findNavController(this).navigate(R.id.action_levelFragment_to_contentListFragment,
                Bundle().apply {
                    putString("title", capsule.title
                        ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                })
        }
    }

    //  ****************** View Management ******************
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // The observer is bound to the view lifecycle, so it is removed with the view and a
        // recreated view registers a fresh one; only events with a non-null error open the dialog.
        viewModel.errorEvents.observe(
            viewLifecycleOwner,
            Observer { response ->
                response.error?.let {
                    showErrorDialog(this, it, LevelDialogListener(this))
                }
            }
        )

        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, args.title, requireActivity() as MainActivity)
        frag_mode1_msg_txt.text = null
        frag_mode1_msg_txt.visibility = View.GONE

        //  ******** RecyclerView ********
        val rc =  frag_mode1_rc
        rc.layoutManager = LinearLayoutManager(rc.context, OrientationHelper.VERTICAL, false)
        rc.setHasFixedSize(true)
        // With nested scrolling off, the surrounding NestedScrollView does the scrolling;
        // HandleToolbarElevation is given that scroll view and the activity.
        rc.isNestedScrollingEnabled = false
        HandleToolbarElevation(frag_mode1_nestedScrollView, requireActivity() as MainActivity)

        //  ****************** Populating ******************
        viewModel.accessLevels.observe(viewLifecycleOwner, Observer{
            // a missing or empty list keeps the progress bar showing
            if  (it.isNullOrEmpty()){
                my_progressBar.visibility = View.VISIBLE
                // Dropping the adapter clears rows left from a previous emission.
                frag_mode1_rc.adapter = null
            } else {
                my_progressBar.visibility = View.GONE

                //  recyclerView
                val animation = AnimationUtils.loadLayoutAnimation(rc.context, R.anim.rc_layout_animation)
                rc.layoutAnimation = animation
                // The purchase flag is read once here, so locked rows reflect it only as of this
                // emission.
                rc.adapter = TitleMessageAdapter(it, this, getHomeVM().isPurchased())
            }
        })
    }
}

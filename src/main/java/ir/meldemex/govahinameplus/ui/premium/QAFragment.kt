/*
 * Shows a question-and-answer list from the activity-scoped PremiumViewModel that PurchaseFragment
 * also uses. After the recycler view and scroll view are set up, an observer on qaList switches
 * between a progress bar and an expandable list, and fetchQAList is then called to fill it. Errors
 * on resultEvent open an error dialog whose listener either fetches the list again or navigates
 * back.
 */
package ir.meldemex.govahinameplus.ui.premium

import app.list.ExpandableAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import ir.meldemex.govahinameplus.R
import app.list.RcAdaptor6ExpandableCapsule
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity
import premium.PremiumViewModel

class QAFragment : Fragment() {
    /*************** ViewModel ***************/

    val viewModel: PremiumViewModel by activityViewModels()

    /*************** Android ***************/


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Only results with a non-null error open the dialog, and QAFragmentDialogListener retries
        // from its button and leaves the screen on dismiss.
        viewModel.resultEvent.observe(viewLifecycleOwner, Observer {
            it.error?.let {
                showErrorDialog(this, it ,QAFragmentDialogListener(this))
            }
        })

        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       val messageTxt  = requireView().findViewById<AppCompatTextView>(R.id.frag_mode1_msg_txt)

        // Clears and hides the message text, so only the list or the progress bar shows.
        messageTxt.text = null
        messageTxt.visibility = View.GONE


        val rc = requireView().findViewById<RecyclerView>(R.id.frag_mode1_rc)

        // This sets up a vertical list with change animations off, so rebinding an item does not
        // cross-fade it. The cast needs the item animator to be a SimpleItemAnimator, as the
        // default one is.
        rc.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            isNestedScrollingEnabled = true
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        HandleToolbarElevation(rc, (requireActivity() as MainActivity))



        rc.apply {
            // Replaces the XML params with new match-parent ConstraintLayout params, so
            // constraints from the layout file are not kept.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        }




        val nestedScrollView = (requireView().findViewById<NestedScrollView>(R.id.frag_mode1_nestedScrollView))

        //handle toolbar elevation
        HandleToolbarElevation(nestedScrollView, (requireActivity() as MainActivity))



        //region viewModel observer
        viewModel.qaList.observe(viewLifecycleOwner, Observer {

            // A null or empty list is shown as loading: the progress bar appears and the adapter
            // is detached.
            if (it == null || it.isEmpty()) {

                view.findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.frag_mode1_rc).adapter = null

            } else {

                // The cast checks only that the list is an ArrayList, because element types are
                // not checked at runtime.
                val listAdapter = ExpandableAdapter(it as ArrayList<RcAdaptor6ExpandableCapsule>)


                view.findViewById<RecyclerView>(R.id.frag_mode1_rc).apply {
                    // The layout animation is set before the adapter, so the new rows animate in
                    // when it is attached.
                    layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.rc_layout_animation)
                    adapter = listAdapter
                }

                view.findViewById<ProgressBar>(R.id.my_progressBar).visibility = View.GONE
            }
        })
        //endregion
        viewModel.fetchQAList()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

/*
 * Shows the top-level exam list and, when an entry is tapped, asks the activity-wide ExamViewModel
 * for that exam's questions, then moves to the questions screen with the entry's title as an
 * argument. The view model is asked for the main exam list from onCreateView, and mainExamItems
 * fills the list when it arrives. If an entry is locked and homeVM says the app is not purchased,
 * an ad dialog comes first; onSuccess triggers the question fetch, while navigation waits for
 * onClosed with true.
 */
package ir.meldemex.govahinameplus.ui.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.list.ItemListAdapter
import app.list.ItemListener
import app.list.RcAdaptor2TitleIconCapsule

import exam.ExamViewModel

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.HandleToolbarElevation
import ir.meldemex.govahinameplus.tools.ShowAdsDialogInterface
import ir.meldemex.govahinameplus.tools.homeVM
import ir.meldemex.govahinameplus.tools.showAdsDialog
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.MainActivity


/**
 * Every read repeats findViewById on requireView, which throws if the view has not been created
 * yet or is already gone.
 */
private val androidx.fragment.app.Fragment.frag_mode1_msg_txt get() = requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.frag_mode1_msg_txt)
private val androidx.fragment.app.Fragment.frag_mode1_rc get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frag_mode1_rc)
private val androidx.fragment.app.Fragment.frag_mode1_nestedScrollView get() = requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView)
private val androidx.fragment.app.Fragment.my_progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.my_progressBar)

class ExamFragment : Fragment(), ItemListener {

    // The same instance is handed to every fragment of the host activity that asks for it, so the
    // requested questions stay available after navigating.
    val viewModel by activityViewModels<ExamViewModel>()
    companion object{
        const val DEFAULT_INDEX = 0
    }

    override fun onItemClicked(dataCapsule: RcAdaptor2TitleIconCapsule, position: Int) {
        // Locked items can only be opened after an ad unless the app is purchased
        if (dataCapsule.locked && !homeVM.isPurchased()) {
           showAdsDialog(this@ExamFragment, object : ShowAdsDialogInterface {
               override fun onSuccess() {
                   viewModel.fetchQuestionsList(dataCapsule.id)
               }

               override fun onFailed() {
               }

               override fun onClosed(result: Boolean) {
                   if (result) {
                       // A missing title ends in IllegalArgumentException rather than navigation.
                       findNavController().navigate(R.id.action_examFragment_to_questionsFragment, Bundle().also { geometryShape ->
                           geometryShape.putString("title", dataCapsule.title
                               ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                       })
                   }
               }

           })
        } else {
            // Questions are requested first, then the screen changes; both use the same item id
            // and title.
            viewModel.fetchQuestionsList(dataCapsule.id)
            NavHostFragment.findNavController(this).navigate(R.id.action_examFragment_to_questionsFragment, Bundle().also { geometryShape ->
                geometryShape.putString("title", dataCapsule.title
                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
            })
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Events whose error is null are ignored; the observation ends with the view lifecycle.
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            it.error?.let { er ->
                showErrorDialog(this, er, ExamDialogListener(this))
            }
        }

        // Called whenever the view is rebuilt, for example on coming back from the questions
        // screen, so the list is fetched again.
        viewModel.fetchMainExamList()

        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Left blank until mainExamItems first emits.
        frag_mode1_msg_txt.text = ""

        frag_mode1_rc.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // Nested scrolling is off because the list sits inside frag_mode1_nestedScrollView.
            isNestedScrollingEnabled = false

        }
        // Fails with ClassCastException unless the activity is MainActivity.
        HandleToolbarElevation(frag_mode1_nestedScrollView, requireActivity() as MainActivity)
        viewModel.mainExamItems.observe(viewLifecycleOwner) {

            my_progressBar.visibility = View.GONE

            frag_mode1_msg_txt.text = getText(R.string.exam_msg)

            frag_mode1_rc.apply {
                layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.rc_layout_animation)
                // Each emission replaces the adapter, replaying the animation and passing the
                // purchase state as it is at that moment.
                adapter = ItemListAdapter(it, this@ExamFragment, homeVM.isPurchased())
            }
        }
    }

}

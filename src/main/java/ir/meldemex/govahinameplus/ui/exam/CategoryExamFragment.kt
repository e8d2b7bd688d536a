/*
 * Lists exam categories and, when one is tapped, asks the shared ExamViewModel to load its
 * subcategories and opens the subcategory screen with the item's title. onCreateView sets up error
 * dialogs and requests the category list; onViewCreated prepares the list and rebuilds its adapter
 * each time categoryExamItems emits. Locked items, while homeVM reports no purchase, go through an
 * ad dialog first: its success callback starts the fetch, and navigation happens only when it
 * closes with a true result.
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
 * These properties look the view up again on every read through requireView, so they only work
 * while the fragment's view exists.
 */
private val androidx.fragment.app.Fragment.frag_mode1_msg_txt get() = requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.frag_mode1_msg_txt)
private val androidx.fragment.app.Fragment.frag_mode1_rc get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.frag_mode1_rc)
private val androidx.fragment.app.Fragment.frag_mode1_nestedScrollView get() = requireView().findViewById<androidx.core.widget.NestedScrollView>(R.id.frag_mode1_nestedScrollView)
private val androidx.fragment.app.Fragment.my_progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.my_progressBar)

class CategoryExamFragment : Fragment(), ItemListener {

    // Scoped to the host activity, so the subcategory fetch started here is kept by the same view
    // model instance after this fragment navigates away.
    val viewModel by activityViewModels<ExamViewModel>()
    companion object{
        const val DEFAULT_INDEX = 0
    }

    override fun onItemClicked(dataCapsule: RcAdaptor2TitleIconCapsule, position: Int) {

        // Locked items can only be opened after an ad unless the app is purchased
        if (dataCapsule.locked && !homeVM.isPurchased()) {
            showAdsDialog(this@CategoryExamFragment, object : ShowAdsDialogInterface {
                override fun onSuccess() {
                    viewModel.fetchSubcategoryExamList(dataCapsule.id)
                }

                override fun onFailed() {
                }

                override fun onClosed(result: Boolean) {
                    if (result) {
                        // A null title throws IllegalArgumentException here, so no navigation
                        // takes place.
                        findNavController().navigate(R.id.action_categoryExamFragment_to_subCategoryExamFragment, Bundle().also { geometryShape ->
                            geometryShape.putString("title", dataCapsule.title
                                ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
                        })
                    }
                }

            })
        } else {

            // The fetch is started before navigating, so loading begins while the transition runs.
            viewModel.fetchSubcategoryExamList(dataCapsule.id)
            NavHostFragment.findNavController(this).navigate(R.id.action_categoryExamFragment_to_subCategoryExamFragment, Bundle().also { geometryShape ->
                geometryShape.putString("title", dataCapsule.title
                    ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value."))
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Only events carrying a non-null error open a dialog, and the observer is removed when
        // the view is destroyed.
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            it.error?.let { er ->
                showErrorDialog(this, er, CategoryExamDialogListener(this))
            }
        }

        // Runs on every view creation, including a return from the back stack, so the category
        // list is requested again each time.
        viewModel.fetchCategoryExamList()

        return inflater.inflate(R.layout.frag_mode_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        frag_mode1_msg_txt.text = ""

        frag_mode1_rc.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // Scrolling is left to the surrounding NestedScrollView, which is also handed to
            // HandleToolbarElevation.
            isNestedScrollingEnabled = false

        }
        // The cast throws ClassCastException if the host activity is not MainActivity.
        HandleToolbarElevation(frag_mode1_nestedScrollView, requireActivity() as MainActivity)
        viewModel.categoryExamItems.observe(viewLifecycleOwner) {

            my_progressBar.visibility = View.GONE

            frag_mode1_msg_txt.text = getText(R.string.exam_msg)

            frag_mode1_rc.apply {
                layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.rc_layout_animation)
                // A fresh adapter is built on every emission, so the layout animation replays and
                // the purchase state is read again at that moment.
                adapter = ItemListAdapter(it, this@CategoryExamFragment, homeVM.isPurchased())
            }
        }
    }

}

/*
 * Handles QAFragment's error dialog: its button fetches the QA list again, and dismissing it
 * navigates up from QAFragment.
 */
package ir.meldemex.govahinameplus.ui.premium

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class QAFragmentDialogListener (private val owner: QAFragment) : MyDialogListener {
    override fun onBtnClicked() {
        owner.viewModel.fetchQAList()
    }

    override fun onDismiss() {
        NavHostFragment.findNavController(owner).navigateUp()
    }
}

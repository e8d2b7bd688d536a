/*
 * Handles dialog callbacks for the main exam screen: dismissing navigates back from the fragment,
 * and the button refetches the main exam list.
 */
package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class ExamDialogListener(private val parent: ExamFragment) : MyDialogListener {
    override fun onDismiss() {
        NavHostFragment.findNavController(parent).navigateUp()
    }

    override fun onBtnClicked() {
        parent.viewModel.fetchMainExamList()
    }
}

/*
 * Handles dialog callbacks for the questions screen: dismissing navigates back, and the button
 * refetches questions for the id the view model currently holds in questionsId.
 */
package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class QuestionsDialogListener(private val parent: QuestionsFragment) : MyDialogListener {
    override fun onDismiss() {
        NavHostFragment.findNavController(parent).navigateUp()
    }

    override fun onBtnClicked() {
        parent.viewModel.fetchQuestionsList(parent.viewModel.questionsId)
    }
}

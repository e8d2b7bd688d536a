package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

class QuestionsDialogListener(private val parent: QuestionsFragment) : MyDialogListener {
    /**
     * Dismissing the error dialog leaves the questions screen.
     */
    override fun onDismiss() {
        NavigationHelper.navController(parent).navigateUp()
    }

    /**
     * The retry reuses the questions id held by the shared view model.
     */
    override fun onBtnClicked() {
        parent.viewModel.fetchQuestionsList(parent.viewModel.questionsId)
    }
}

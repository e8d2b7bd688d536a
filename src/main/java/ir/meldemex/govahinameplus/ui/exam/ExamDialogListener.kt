package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

class ExamDialogListener(private val parent: ExamFragment) : MyDialogListener {
    /**
     * Dismissing the error dialog leaves the screen.
     */
    override fun onDismiss() {
        NavigationHelper.navController(parent).navigateUp()
    }

    /**
     * The button retries loading the main exam list.
     */
    override fun onBtnClicked() {
        parent.viewModel.fetchMainExamList()
    }
}

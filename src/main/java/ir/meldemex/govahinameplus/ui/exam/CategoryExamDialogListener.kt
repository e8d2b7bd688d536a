package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

class CategoryExamDialogListener(private val parent: CategoryExamFragment) : MyDialogListener {
    /**
     * Dismissing the error dialog leaves the screen.
     */
    override fun onDismiss() {
        NavigationHelper.navController(parent).navigateUp()
    }

    /**
     * The button retries loading the category list.
     */
    override fun onBtnClicked() {
        parent.viewModel.fetchCategoryExamList()
    }
}

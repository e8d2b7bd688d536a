package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

/**
 * The button refetches the list for the same subcategoryId. Only dismissing leaves the screen.
 */
class SubcategoryBackDialogListener(private val fragment: SubcategoryExamFragment) : MyDialogListener {
    override fun onBtnClicked() {
        fragment.viewModel.apply {
            fetchSubcategoryExamList(subcategoryId)
        }
    }

    override fun onDismiss() {
        NavigationHelper.getNavController(fragment).popBackStack()
    }
}

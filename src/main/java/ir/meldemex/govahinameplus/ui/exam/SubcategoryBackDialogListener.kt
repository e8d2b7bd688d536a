/*
 * The button reloads the exam list for the view model's current subcategory, while dismissing the
 * dialog pops the back stack and leaves the screen instead.
 */
package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class SubcategoryBackDialogListener(private val fragment: SubcategoryExamFragment) : MyDialogListener {
    override fun onBtnClicked() {
        fragment.viewModel.apply {
            fetchSubcategoryExamList(subcategoryId)
        }
    }

    override fun onDismiss() {
        NavHostFragment.findNavController(fragment).popBackStack()
    }
}

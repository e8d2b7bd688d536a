/*
 * Dialog callbacks for InfoCategoryFragment: the button requests posts again for the view model's
 * current categoryId, and dismissing navigates one step up.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class CategoryDialogListener(private val owner:InfoCategoryFragment):MyDialogListener {
    override fun onBtnClicked() {
        owner.viewModel.fetchCategoryPosts(owner.viewModel.categoryId)
    }
    override fun onDismiss() {
        NavHostFragment.findNavController(owner).navigateUp()
    }
}

/*
 * Dialog listener for category-list errors: the button fetches the category list again through the
 * fragment's view model, and dismissing navigates up from the fragment.
 */
package ir.meldemex.govahinameplus.ui.trafficSings

import androidx.navigation.fragment.NavHostFragment

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class TrafficCategoryBackListener(private val categoryFragmentHolder: TrafficCategoryFragment) : MyDialogListener {
    override fun onBtnClicked() {
        categoryFragmentHolder.viewModel.fetchTrafficCategoryList()
    }

    override fun onDismiss() {
        NavHostFragment
            .findNavController(categoryFragmentHolder)
            .navigateUp()
    }
}

package ir.meldemex.govahinameplus.ui.trafficSings

import event.ResultEvent
import androidx.navigation.fragment.NavHostFragment

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class SignsListErrorListener(private val categoryFragmentHolder: SignsListFragment, private val result: ResultEvent<*>) : MyDialogListener {
    override fun onBtnClicked() {
        // An Int::class error makes the button navigate up; any other type retries the stored
        // categoryId.
        if (result.type == Int::class)
            NavHostFragment
                .findNavController(categoryFragmentHolder)
                .navigateUp()
        else {
            categoryFragmentHolder.viewModel.fetchTrafficContentList(categoryFragmentHolder.viewModel.categoryId)
        }
    }

    /**
     * Dismissing always navigates up, whatever the error type.
     */
    override fun onDismiss() {
        NavHostFragment
            .findNavController(categoryFragmentHolder)
            .navigateUp()
    }
}

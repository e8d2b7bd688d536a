package ir.meldemex.govahinameplus.ui.premium

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

/**
 * Retry refetches the Q&A list; dismissing leaves the screen by navigating up.
 */
class QAFragmentDialogListener (private val owner: QAFragment) : MyDialogListener {
    override fun onBtnClicked() {
        owner.viewModel.fetchQAList()
    }

    override fun onDismiss() {
        NavigationHelper.findNavController(owner).navigateUp()
    }
}

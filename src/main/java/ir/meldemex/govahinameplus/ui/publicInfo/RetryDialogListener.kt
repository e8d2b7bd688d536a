package ir.meldemex.govahinameplus.ui.publicInfo

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

/**
 * Retry refetches the main page, and dismissing the dialog leaves the screen.
 */
class RetryDialogListener(private val owner: InfoFragment) : MyDialogListener {
    override fun onBtnClicked() {
        owner.viewModel.fetchMainPage()
    }
    override fun onDismiss() {
        NavigationHelper.navController(owner).navigateUp()
    }
}

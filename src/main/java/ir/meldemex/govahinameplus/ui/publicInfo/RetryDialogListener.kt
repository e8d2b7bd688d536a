/*
 * Error dialog callbacks for InfoFragment: the button repeats the main page fetch, and dismissing
 * navigates back up instead.
 */
package ir.meldemex.govahinameplus.ui.publicInfo

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class RetryDialogListener(private val owner: InfoFragment) : MyDialogListener {
    override fun onBtnClicked() {
        owner.viewModel.fetchMainPage()
    }
    override fun onDismiss() {
        NavHostFragment.findNavController(owner).navigateUp()
    }
}

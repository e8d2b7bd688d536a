/*
 * Leaves the questions screen by popping the navigation back stack, in the same way whether the
 * dialog button is pressed or the dialog is dismissed.
 */
package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

class NavigateBackDialogListener(private val parent: QuestionsFragmentHolder) : MyDialogListener {
    override fun onBtnClicked() {
        NavHostFragment.findNavController(parent.fragment).popBackStack()
    }

    override fun onDismiss() {
        NavHostFragment.findNavController(parent.fragment).popBackStack()
    }
}

package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import navigation.NavigationHelper

/**
 * Both the button and a plain dismiss pop the back stack, so closing the dialog always leaves this
 * screen.
 */
class NavigateBackDialogListener(private val parent: QuestionsFragmentHolder) : MyDialogListener {
    override fun onBtnClicked() {
        NavigationHelper.getNavController(parent.fragment).popBackStack()
    }

    override fun onDismiss() {
        NavigationHelper.getNavController(parent.fragment).popBackStack()
    }
}

/*
 * Dialog listener whose button-click and dismiss callbacks both do nothing.
 */
package ir.meldemex.govahinameplus.ui.search

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class NoOpDialogListener : MyDialogListener {
    override fun onBtnClicked() {}
    override fun onDismiss() {}
}

/*
 * Callbacks MyDialog raises: onBtnClicked on a button press, onDismiss on cancel.
 */
package ir.meldemex.govahinameplus.ui.dialog

interface MyDialogListener {
    fun onBtnClicked()
    fun onDismiss()
}

/*
 * Decides what happens when the user presses the button of an error dialog raised by
 * PremiumErrorObserver, based on the error's button text and on which response type failed. It
 * either re-requests the premium offer through the fragment's view model, clicks the purchase
 * button again, or does nothing. Dismissing the dialog does nothing.
 */
package premium

import androidx.appcompat.widget.AppCompatButton
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.PremiumRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.PurchaseRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.VerifyJson
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class ErrorDialogListener(val observer: PremiumErrorObserver, private val result: ResultEvent<*>) :
    MyDialogListener {
    override fun onDismiss() {
    }

    override fun onBtnClicked() {
        val errorJson = result.error as ErrorJson
        // This is an exact, case-sensitive match with the retry label. A premium request is
        // retried only in this branch, a failed purchase is retried whichever label is shown, and
        // VerifyJson errors never trigger an action.
        if (errorJson.btn.equals(
                observer.fragment.getString(R.string.error_getData_btn),
                ignoreCase = false
            )
        ) {
            when (result.type) {
                PremiumRequestJson::class -> {
                    observer.fragment.viewModel.getPremium(observer.fragment.offCode)
                }
                PurchaseRequestJson::class -> {
                    observer.fragment.requireView()
                        .findViewById<AppCompatButton>(R.id.purchase_purchase_btn).performClick()
                }
                VerifyJson::class -> Unit
            }
        } else {
            when (result.type) {
                PremiumRequestJson::class -> Unit
                PurchaseRequestJson::class -> {
                    observer.fragment.requireView()
                        .findViewById<AppCompatButton>(R.id.purchase_purchase_btn).performClick()
                }
                VerifyJson::class -> Unit
            }
        }
    }
}

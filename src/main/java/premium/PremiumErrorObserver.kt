/*
 * Shows an error dialog for each result event whose error is an ErrorJson, and wires its button to
 * an ErrorDialogListener that may retry. Events with a null error show nothing.
 */
package premium

import androidx.lifecycle.Observer
import event.ResultEvent
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.tools.showErrorDialog
import ir.meldemex.govahinameplus.ui.premium.PurchaseFragment

class PremiumErrorObserver(val fragment: PurchaseFragment) : Observer<ResultEvent<*>> {
    override fun onChanged(result: ResultEvent<*>) {
        (result.error as ErrorJson?)?.let { errorJson ->
            showErrorDialog(
                fragment,
                errorJson,
                ErrorDialogListener(this, result)
            )
        }
    }
}

/*
 * Handles a payment response by closing the loading dialog and opening the returned URL in an
 * external app. A short notice is shown first, and a fallback message appears if starting the
 * activity throws, for example when no app can handle the URL.
 */
package premium

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PurchaseRequestJson
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.ui.premium.PurchaseFragment

class PurchaseObserver(val fragment: PurchaseFragment) : Observer<PurchaseRequestJson?> {
    override fun onChanged(purchase: PurchaseRequestJson?) {
        fragment.loadingDialog.dismiss()
        if (purchase != null) {

            val state = purchase.token
            val productId = purchase.factor_id
            try {
                QuickMsg(
                    fragment,
                    fragment.getString(R.string.premium_purchase_webview),
                    true
                )
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(purchase.url)
                fragment.startActivity(intent)
            } catch (e: Exception) {

                QuickMsg(
                    fragment,
                    fragment.getString(R.string.about_webView_NotFound)
                )
            }
            // The event is reset to null after handling, and this observer ignores null, so the
            // same payment link is not opened again.
            fragment.viewModel.purchaseEvent.value = null
        }
    }

}

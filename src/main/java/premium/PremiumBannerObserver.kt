/*
 * Fills the purchase screen from each premium offer the view model publishes: the banner image,
 * the offer message, a line built from the title, and a line of amount, discount and total. It
 * then closes the loading dialog. Every view is looked up through requireView, so it must run only
 * while the fragment's view exists.
 */
package premium

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PremiumRequestJson
import ir.meldemex.govahinameplus.ui.premium.PurchaseFragment

class PremiumBannerObserver(val fragment: PurchaseFragment) : Observer<PremiumRequestJson> {
    override fun onChanged(premium: PremiumRequestJson) {
        // The bundled banner drawable shows while loading and also replaces a URL that fails to
        // load, so the image slot is never left blank.
        Glide.with(fragment.requireContext())
            .load(premium.picture_url)
            .placeholder(R.drawable.premium_banner)
            .error(R.drawable.premium_banner)
            .into(fragment.requireView().findViewById<AppCompatImageView>(R.id.purchase_imv))

        fragment.requireView().findViewById<AppCompatTextView>(R.id.purchase_off_msg).text =
            (premium.message)
        // The message uses the verify colour when status is true and the error colour otherwise.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.purchase_off_msg).setTextColor(
            if (premium.status)
                ContextCompat.getColor(fragment.requireContext(), R.color.verify)
            else
                ContextCompat.getColor(fragment.requireContext(), R.color.error)
        )
        fragment.requireView().findViewById<AppCompatTextView>(R.id.purchase_msg_text).text =
            fragment.getString(R.string.premium_purchase_text_msg, premium.title)
        fragment.requireView().findViewById<AppCompatTextView>(R.id.purchase_msg_numbers).text =
            fragment.getString(
                R.string.premium_purchase_number_msg,
                premium.amount,
                premium.discount,
                premium.total
            )
        // dismiss is called only while the loading dialog is added, so an update that arrives with
        // no dialog open skips this step.
        if (fragment.loadingDialog.isAdded)
            fragment.loadingDialog.dismiss()
    }
}

/*
 * Shows the privacy text in a long-text dialog when tapped. It registers one observer on the view
 * model's privacyText and then asks the view model to fetch it. The fragment's resendPending flag
 * is shared with the observer and limits each tap to a single dialog.
 */
package app.login.listener

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class SubmitClickListener(
    val fragment: LoginFrag
): View.OnClickListener{

    override fun onClick(v: View?) {
        // The flag is cleared before observing so this tap's first value can open the dialog.
        fragment.resendPending = false
            // The previous tap's observer is dropped, so only one observer is ever registered.
            fragment.loginViewModel.privacyText.removeObservers(fragment.viewLifecycleOwner)
            fragment.loginViewModel.privacyText.observe(fragment.viewLifecycleOwner) {
                // Show the dialog only once per click
                if (!fragment.resendPending) {
                    fragment.resendPending = true
                    val privacyStringBuilder = SpannableStringBuilder()
                    val privacyText = it
                    // Arguments are evaluated left to right, so the start is the length before
                    // appending (0 for this new builder) and the end is the length after it. The
                    // span therefore covers the appended text exactly.
                    privacyStringBuilder.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireContext(),
                                R.color.text
                            )
                        ), privacyStringBuilder.length, (privacyStringBuilder.append(privacyText)).length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    MyDialog(MyDialogType.LongText).setStatisticContent(
                        privacyStringBuilder,
                         fragment.getString(R.string.ok_txt)
                    ).also { d ->
                        d.isCancelable = true
                        d.showNow(fragment.childFragmentManager, "infoDialogLoginFrag")
                    }
                }

            }
            // The fetch starts only after the observer is registered, so its result is not missed.
            fragment.loginViewModel.fetchPrivacyText()

    }

}

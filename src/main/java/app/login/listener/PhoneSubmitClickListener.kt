/*
 * Validates the phone number typed on the first login step before requesting a code. The checks
 * run in order: a leading '0' shows one error dialog, and any first character other than '9' shows
 * another. Only a 10-character number that parses as a Long is stored on the fragment, sent
 * through the view model, and covered by the loading dialog.
 */
package app.login.listener

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class PhoneSubmitClickListener(
    val fragment: LoginFrag
): View.OnClickListener {

    override fun onClick(v: View?) {

        val phoneField = fragment.requireView().findViewById<AppCompatEditText>(R.id.login_1_et)
        // Example: "09121234567" stops here with the leading-zero dialog.
        if (phoneField.text.toString().startsWith('0')) {
            MyDialog(MyDialogType.Message).also { d ->
                d.setMessageContent(
                    fragment.getString(R.string.login1_error_title),
                    fragment.getString(R.string.login1_error_0_msg),
                    null,
                    ContextCompat.getColor(fragment.requireContext(), R.color.error)
                )
            }.showNow(fragment.parentFragmentManager, "PhoneNumber0Start")
                } else
                {
                // Empty text also lands here, since it starts with neither '0' nor '9'.
                if (phoneField.text.toString().startsWith('9').not()) {
                    MyDialog(MyDialogType.Message).also { d ->
                        d.setMessageContent(
                            fragment.getString(R.string.login1_error_title),
                            fragment.getString(R.string.login1_error_9_msg),
                            null,
                            ContextCompat.getColor(fragment.requireContext(), R.color.error)
                        )
                    }
                    .showNow(fragment.parentFragmentManager, "PhoneNumber9Start")
            } else {
        // A wrong length, or text that is not all digits (toLongOrNull returns null), does
        // nothing.
        if (phoneField.length() == 10) {
            val phoneNumber = phoneField.text.toString().toLongOrNull()
            if (phoneNumber != null) {
                fragment.phoneNumber = phoneNumber

                // Send request
                fragment.loginViewModel.requestCode(phoneNumber.toString())

                // Show dialog
                fragment.loadingDialog.showNow(fragment.parentFragmentManager, "requestCode")
            }
        } } }
    }

}

/*
 * Handles the verify tap on the second login step. It checks that the code field is fully filled
 * and builds a password-grant form from the stored phone number and the typed code. It then asks
 * the view model to check it and shows the loading dialog.
 */
package app.login.listener

import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.R
import params.FormParams
import timber.log.Timber
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class CheckCodeClickListener(
    val flipper: ViewFlipper,
    val fragment: LoginFrag,
    phoneNumberToSubmit: Long
): View.OnClickListener{
    override fun onClick(v: View?) {
        // '_' marks a digit that is still missing in the code field
        if (flipper.findViewById<AppCompatEditText>(R.id.login_2_et).text.toString().indexOf('_') > -1) {
            QuickMsg(fragment, fragment.getString(R.string.wrong_code_complete), true)
        } else {

            // Check code
            val code = flipper.findViewById<AppCompatEditText>(R.id.login_2_et).text.toString()
            Timber.d("checkCode")
            // The username comes from the view model's lastPhoneNumber, not from the constructor
            // argument. The form therefore carries whatever number the earlier code request
            // stored.
            val formParams = FormParams().apply {
                put("username", fragment.loginViewModel.lastPhoneNumber)
                put("password", code)
                put("client_id", "2")
                put("client_secret", "YOUR_CLIENT_SECRET")
                put("grant_type", "password")
            }
            fragment.loginViewModel.checkCode(formParams)

            // Show dialog
            fragment.loadingDialog.showNow(fragment.parentFragmentManager, "checkCode")
        }
    }

}

/*
 * Lets the user ask for a new code only once the fragment's countdown has run out, and shows the
 * loading dialog while waiting. Otherwise it shows a remaining-time message.
 */
package app.login.listener

import android.view.View
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class ResendCodeClickListener(
    val fragment: LoginFrag,
    phoneNumberToSubmit: Long
): View.OnClickListener{
    override fun onClick(v: View?) {
        // Zero and negative values both count as expired.
        if (fragment.secondsLeft <= 0) {
            // Send request
            fragment.loginViewModel.requestUpdateCode()

            // Show dialog
            fragment.loadingDialog.showNow(fragment.parentFragmentManager, "requestUpdateCode")
        } else QuickMsg(fragment, fragment.getString(R.string.login2_time_remain_msg))

    }

}

/*
 * Opens a chooser for composing an email to the support address from login_support_email, with a
 * fixed subject. Only mailto handlers match ACTION_SENDTO.
 */
package app.login.listener

import android.content.Intent
import android.net.Uri
import android.view.View
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class EmailSupportClickListener(
    val fragment: LoginFrag,
    phoneNumberToSubmit: Long
): View.OnClickListener{
    override fun onClick(v: View?) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                type = "message/rfc822"
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_SUBJECT, "ورود به اپلیکیشن اندروید")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(fragment.getString(R.string.login_support_email)))
            }
            fragment.startActivity(Intent.createChooser(intent, "انتخاب کنید :"))

        } catch (e: Exception) {
            QuickMsg(fragment, fragment.getString(R.string.about_webView_NotFound))
        }
    }

}

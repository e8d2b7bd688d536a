/*
 * Splash-dialog callbacks for a server error that offers support by mail. Dismissing finishes the
 * task, and the button opens an email chooser addressed to login_support_email, then finishes the
 * task either way.
 */
package ir.meldemex.govahinameplus.ui.splash

import android.content.Intent
import android.net.Uri
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.QuickMsg
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class SupportMailDialogListener(val fragment: SplashFrag) : MyDialogListener {
    override fun onDismiss() {
        fragment.activity?.finishAffinity()
    }

    override fun onBtnClicked() {
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.type = "message/rfc822"
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "دسترسی به اپلیکیشن اندروید")
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(fragment.getString(R.string.login_support_email))
            )
            fragment.startActivity(
                Intent.createChooser(
                    emailIntent,
                    "انتخاب کنید :"
                )
            )

        } catch (e: Exception) {
            // If building or starting the chooser throws, a short message is shown instead, and
            // the task is still finished below.
            QuickMsg(fragment, fragment.getString(R.string.about_webView_NotFound))
        }
        fragment.activity?.finishAffinity()
    }
}

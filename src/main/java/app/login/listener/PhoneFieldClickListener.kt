/*
 * Forwards a click on the attached view to the phone field login_1_et, so tapping there acts as
 * tapping the field.
 */
package app.login.listener

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class PhoneFieldClickListener(
    val fragment: LoginFrag
): View.OnClickListener {
    override fun onClick(v: View?) {
            fragment.requireView().findViewById<AppCompatEditText>(R.id.login_1_et).performClick()
    }

}

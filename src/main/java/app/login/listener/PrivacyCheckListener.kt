/*
 * Keeps login_1_btn in step with the privacy checkbox. Checking it enables the button only if the
 * phone field has exactly 10 characters, and unchecking always disables it.
 */
package app.login.listener

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class PrivacyCheckListener(
    val fragment: LoginFrag
): CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Example: a 9-character number with the box checked leaves the button disabled.
            fragment.requireView().findViewById<AppCompatButton>(R.id.login_1_btn).isEnabled =
                fragment.requireView().findViewById<AppCompatEditText>(R.id.login_1_et).length() == 10
        } else fragment.requireView().findViewById<AppCompatButton>(R.id.login_1_btn).isEnabled =
            false
    }
}

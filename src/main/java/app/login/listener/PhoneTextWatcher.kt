/*
 * Enables the first-step button only when the phone field holds exactly 10 characters and the
 * privacy box is checked. PrivacyCheckListener enforces the same rule from the checkbox side.
 */
package app.login.listener

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class PhoneTextWatcher(
    val fragment: LoginFrag
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val button = fragment.requireView().findViewById<AppCompatButton>(R.id.login_1_btn)
        // Both conditions are read here, so typing can never enable the button while the privacy
        // box is unchecked.
        if (s.toString().length == 10 &&
            fragment.requireView().findViewById<AppCompatCheckBox>(R.id.login_1_privacy_chb).isChecked
        ) {
            button.isEnabled = true
        } else {
            button.isEnabled = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}

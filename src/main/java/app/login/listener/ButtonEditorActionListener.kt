/*
 * Turns the keyboard's Go or Done action into a click on the first-step button login_1_btn.
 * Returning false still lets the keyboard run its own default handling for the action.
 */
package app.login.listener

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class ButtonEditorActionListener(
    val fragment: LoginFrag
): TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.requireView().findViewById<AppCompatButton>(R.id.login_1_btn).performClick()
        }
        return false
    }
}

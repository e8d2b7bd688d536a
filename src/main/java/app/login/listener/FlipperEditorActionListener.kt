/*
 * Turns the keyboard's Go or Done action into a click on login_2_btn inside the flipper. Returning
 * false keeps the keyboard's default handling.
 */
package app.login.listener

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import ir.meldemex.govahinameplus.R

class FlipperEditorActionListener(
    val flipper: ViewFlipper
): TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            flipper.findViewById<AppCompatButton>(R.id.login_2_btn).performClick()
        }
        return false
    }

}

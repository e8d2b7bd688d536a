package app.login.listener

import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import ir.meldemex.govahinameplus.R

class LoginButtonToggle(
    val flipper: ViewFlipper
): Function2<Boolean, Int, Unit>{
    /**
     * Only the first argument is used; it sets the enabled state of the verify button.
     */
    override fun invoke(p1: Boolean, p2: Int) {
        flipper.findViewById<AppCompatButton>(R.id.login_2_btn).isEnabled = p1
    }
}

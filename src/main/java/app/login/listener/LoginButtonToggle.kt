package app.login.listener

import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import ir.meldemex.govahinameplus.R

class LoginButtonToggle(
    val flipper: ViewFlipper
): Function2<Boolean, Int, Unit>{
    /**
     * Only whether the code is complete is used; it sets the enabled state of the verify button.
     */
    override fun invoke(complete: Boolean, code: Int) {
        flipper.findViewById<AppCompatButton>(R.id.login_2_btn).isEnabled = complete
    }
}

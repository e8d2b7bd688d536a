/*
 * Copies a shared SpannableStringBuilder into the login timer text view when run. It is meant to
 * be posted or scheduled, so it sets whatever the builder holds at that moment. It writes nothing
 * if the fragment's view or the timer view is gone.
 */
package app.login.listener

import android.text.SpannableStringBuilder
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.login.LoginFrag

class TimerTextUpdater (
    val builder: SpannableStringBuilder,
    val fragment: LoginFrag,
    index:Int
): Runnable {

    override fun run() {

        // The fragment's view may already be gone when the timer ticks
        if (fragment.view?.findViewById<ViewFlipper>(R.id.login_flipper) != null) {
            if (fragment.requireView().findViewById<ViewFlipper>(R.id.login_flipper).findViewById<AppCompatTextView>(R.id.login_2_timer_txt) != null) {
                // The lookup is repeated rather than cached, so each run resolves the current view
                // tree.
                fragment.requireView().findViewById<ViewFlipper>(R.id.login_flipper).findViewById<AppCompatTextView>(R.id.login_2_timer_txt)
                    .setText(builder)
            }
    }

}

}

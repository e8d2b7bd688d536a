package ir.meldemex.govahinameplus.tools

import android.annotation.TargetApi
import androidx.transition.TransitionSet
import w0.c_2
import w0.d_2
import w0.e

@TargetApi(21)
class DetailsTransition : TransitionSet() {
    init {
        // All three child transitions run at the same time, not one after another.
        ordering = ORDERING_TOGETHER
        addTransition(c_2())
            .addTransition(e())
            .addTransition(d_2())
    }
}

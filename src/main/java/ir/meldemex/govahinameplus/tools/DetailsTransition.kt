/*
 * Transition set that animates a view's bounds, transform and image matrix together.
 */
package ir.meldemex.govahinameplus.tools

import android.annotation.TargetApi
import androidx.transition.TransitionSet
import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.ChangeTransform

@TargetApi(21)
class DetailsTransition : TransitionSet() {
    init {
        // The children start at the same time instead of one after another.
        ordering = ORDERING_TOGETHER
        // addTransition returns this set, so the calls can chain.
        addTransition(ChangeBounds())
            .addTransition(ChangeTransform())
            .addTransition(ChangeImageTransform())
    }
}

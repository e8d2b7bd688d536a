/*
 * Ties an overlay view's visibility to a RecyclerView's horizontal position by animating the
 * overlay's alpha over 300 ms on each scroll state change.
 */
package app.publicinfo

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.R

class ScrollFadeListener(private val containerView: View) : RecyclerView.OnScrollListener() {

    // Fades the overlay out while the list rests at its start, in otherwise
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // This runs on every state change, including the start of a drag.
        // canScrollHorizontally(-1) false means no content lies in the negative direction.
        if (containerView.findViewById<View>(R.id.info_rc_gd) != null && !recyclerView.canScrollHorizontally(-1)) {
            containerView.findViewById<View>(R.id.info_rc_gd).animate()
                .alpha(0.0f)
                .setDuration(300)
                .start()
        } else {
            // The ?. chain does nothing when the container holds no overlay view.
            containerView.findViewById<View>(R.id.info_rc_gd)?.animate()
                ?.alpha(1.0f)
                ?.setDuration(300)
                ?.start()
        }
    }
}

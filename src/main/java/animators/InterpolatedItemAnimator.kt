/*
 * Extends DefaultItemAnimator so that, for adds and removes, the item view's ViewPropertyAnimator
 * is given the constructor's interpolator before the default handling runs. The Boolean from super
 * is returned unchanged.
 */
package animators

import android.view.animation.Interpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * An item animator whose add and remove animations run with the given interpolator.
 */
open class InterpolatedItemAnimator(private val interpolator: Interpolator) : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.animate().interpolator = interpolator
        return super.animateAdd(holder)
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.animate().interpolator = interpolator
        return super.animateRemove(holder)
    }
}

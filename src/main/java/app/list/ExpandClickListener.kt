/*
 * Flips an item's stored expanded flag on click, asks the adapter to rebind that one row, then
 * reports the new state to any listener.
 */
package app.list

import android.view.View

class ExpandClickListener(
    val adapter: ExpandableAdapter,
    val item: RcAdaptor6ExpandableCapsule,
    val expanded: Boolean,
    val position: Int
 ) : View.OnClickListener {

    override fun onClick(view: View?) {
        item.expanded = !expanded
        adapter.notifyItemRangeChanged(position, 1)
        adapter.listener?.onExpandToggled(position, !expanded)
    }
}

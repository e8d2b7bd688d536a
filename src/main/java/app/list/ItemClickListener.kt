/*
 * Reports a tap anywhere on a title-message row to the adapter's listener, with the row's current
 * position.
 */
package app.list

import android.view.View

class ItemClickListener(
    val holder: TitleMessageAdapter.TitleMessageViewHolder,
    val item: TitleMessageCapsule
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.listener?.onItemClick(item, holder.adapterPosition)
    }
}

/*
 * Forwards a tap on a row's button to the adapter's listener as onItemClick, with the row's
 * current position.
 */
package app.list

import android.view.View

class ButtonClickListener(
    val holder: TitleMessageAdapter.TitleMessageViewHolder,
    val item: TitleMessageCapsule
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.listener?.onItemClick(item, holder.adapterPosition)
    }
}

/*
 * Lists title-message rows whose button icon reflects each item's lock and the adapter-wide
 * unlocked flag. Taps on the row and on its button are both reported, with the same item, through
 * the optional OnItemClickListener. With a null listener, taps do nothing.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.R

class TitleMessageAdapter(val items: List<TitleMessageCapsule>, val listener: OnItemClickListener?, val unlocked: Boolean) : RecyclerView.Adapter<TitleMessageAdapter.TitleMessageViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TitleMessageViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_5_title).text = item.title
        holder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_5_message).text = item.message
        // Icon choice: a locked item shows the open-lock icon when unlocked is true and the lock
        // icon otherwise, and an item that is not locked shows the back arrow. For example,
        // locked=true with unlocked=false shows ic_lock.
        if (item.locked) {
            if (holder.adapter.unlocked) {
                holder.itemView.findViewById<AppCompatButton>(R.id.rc_item_5_btn).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlock, 0, 0, 0)
            } else {
                holder.itemView.findViewById<AppCompatButton>(R.id.rc_item_5_btn).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0)
            }
        } else {
            holder.itemView.findViewById<AppCompatButton>(R.id.rc_item_5_btn).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back_arrow, 0, 0, 0)
        }
        // Listeners are set on every bind so that a recycled row reports its new item.
        holder.itemView.setOnClickListener(ItemClickListener(holder, item))
        holder.itemView.findViewById<AppCompatButton>(R.id.rc_item_5_btn).setOnClickListener(ButtonClickListener(holder, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TitleMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rc_item_5, parent, false), this)

    class TitleMessageViewHolder(view: View, val adapter: TitleMessageAdapter) : RecyclerView.ViewHolder(view)
}

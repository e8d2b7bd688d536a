/*
 * Shows expandable title-message cards. Each bind reads the item's expanded flag, shows or hides
 * the message, turns the icon, and attaches a click listener that flips the flag and rebinds the
 * row. The items list is the only store of the expanded state, so the state survives view
 * recycling.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.R

class ExpandableAdapter(
    val items: ArrayList<RcAdaptor6ExpandableCapsule>,
    val listener: ExpandListener? = null
) : RecyclerView.Adapter<ExpandableAdapter.ExpandableViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        val item = items[position]
        val expanded = item.expanded
        // The listener keeps the flag and position as they were at this bind; the rebind it
        // triggers attaches a fresh one.
        holder.cardView.setOnClickListener(ExpandClickListener(this, item, expanded, position))
        if (expanded) {
            holder.messageView.visibility = View.VISIBLE
            // The rotation is absolute: 90 degrees when open and -90 when closed, animated over
            // 300 ms on every bind, including binds of rows that did not change.
            holder.iconView.animate().rotation(90f).setDuration(300).start()
        } else {
            holder.messageView.visibility = View.GONE
            holder.iconView.animate().rotation(-90f).setDuration(300).start()
        }
        holder.titleView.text = item.title
        holder.messageView.text = item.message
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ExpandableViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rc_item_6, parent, false))

    class ExpandableViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.rc_item_6_card)
        val iconView: AppCompatImageView = view.findViewById(R.id.rc_item_6_icon)
        val titleView: TextView = view.findViewById(R.id.rc_item_6_title)
        val messageView: TextView = view.findViewById(R.id.rc_item_6_msg)
    }
}

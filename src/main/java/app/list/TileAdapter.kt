/*
 * Renders text tiles in rc_item_1 rows, each with an icon that shows lock state, and sends card
 * taps to an optional TileListener. The icon depends on the item's locked flag together with the
 * adapter-wide unlockEnabled flag.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.meldemex.govahinameplus.R

/**
 * items is only read here; edits to the list need an adapter notify call before rows change.
 */
class TileAdapter(
    val items: ArrayList<RcAdaptor1SimpleTileCapsule>,
    val listener: TileListener?,
    val unlockEnabled: Boolean
) :
    RecyclerView.Adapter<TileAdapter.TileViewHolder>() {

    inner class TileViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.rc_item_1, parent, false)
        return TileViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: TileViewHolder, position: Int) {
        val item = items[position]
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_1_title).text = item.title
        // A TextView's marquee ellipsizing scrolls only while the view is selected, so this lets
        // long titles scroll when the layout enables marquee.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_1_title).isSelected = true
        // Locked with unlockEnabled shows ic_unlock, and locked without it shows ic_lock. Unlocked
        // always shows ic_back_arrow. Setting the icon in every branch keeps recycled tiles
        // correct.
        if (item.locked) {
            if(unlockEnabled){
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_1_icon).setImageResource(R.drawable.ic_unlock)
            }
            else{
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_1_icon).setImageResource(R.drawable.ic_lock)
            }

        } else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_1_icon).setImageResource(R.drawable.ic_back_arrow)
        }
        // The listener goes on the card and reads adapterPosition at tap time, so the position can
        // be -1 if the tile is being removed.
        viewHolder.itemView.findViewById<CardView>(R.id.rc_item_1_card).setOnClickListener {
            listener?.onTileClicked(item, viewHolder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}

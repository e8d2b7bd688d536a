/*
 * Renders titled rows in rc_item_2 layouts, each with a Glide-loaded image and a status icon, and
 * passes card taps to an optional ItemListener. The icon comes from two inputs, the item's locked
 * flag and the adapter-wide unlockEnabled flag, which give three possible icons.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.meldemex.govahinameplus.R

/**
 * items is read-only and unlockEnabled is fixed for the adapter's lifetime, so showing a different
 * unlock state takes a new adapter.
 */
class ItemListAdapter(val items: List<RcAdaptor2TitleIconCapsule>, val listener: ItemListener?, val unlockEnabled: Boolean) :
    RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.rc_item_2, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_2_title).text = item.title
        // image is non-null by type here, so no assertion is needed; getValue supplies either a
        // URL or a drawable id.
        Glide.with(viewHolder.itemView).load(item.image.getValue()).placeholder(R.drawable.ic_loading_error).error(R.drawable.ic_loading_error).into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_2_img))
        // Locked with unlockEnabled shows ic_unlock, and locked without it shows ic_lock. Unlocked
        // shows ic_back_arrow whatever unlockEnabled is. Every branch sets the icon, so recycled
        // rows never keep a stale one.
        if (item.locked) {
            if(unlockEnabled){
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_2_icon).setImageResource(R.drawable.ic_unlock)
            }
            else{
                viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_2_icon).setImageResource(R.drawable.ic_lock)
            }

        } else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_2_icon).setImageResource(R.drawable.ic_back_arrow)
        }
        // The click reports adapterPosition at tap time, which may differ from position or be -1
        // during removal.
        viewHolder.itemView.findViewById<CardView>(R.id.rc_item_2_card).setOnClickListener {
            listener?.onItemClicked(item, viewHolder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}

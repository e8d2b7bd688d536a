/*
 * Binds bookmarkable cards into rc_item_3 rows: a Glide-loaded image, the content text, a
 * one-based index and a filled or outline bookmark icon. A tap on the bookmark icon goes to the
 * optional BookmarkListener. The adapter reads items on every bind but never changes them, so a
 * change to isBookmarked appears only after that row is rebound.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.meldemex.govahinameplus.R

/**
 * items is a public var read by both getItemCount and onBindViewHolder, so replacing or editing it
 * needs an adapter notify call to keep the row count and contents in step.
 */
class BookmarkAdapter(var items: ArrayList<RcAdaptor3TitleBigPicCapsule>, val listener: BookmarkListener?) :
    RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder>() {

    inner class BookmarkViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        /**
         * attachToRoot is false because RecyclerView adds the row view to the parent itself.
         */
        val v = LayoutInflater.from(parent.context).inflate(R.layout.rc_item_3, parent, false)
        return BookmarkViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: BookmarkViewHolder, position: Int) {
        val item = items[position]
        // The !! requires every item to carry an image. getValue returns a URL string or a
        // drawable id, and Glide accepts either; ic_loading_error shows while loading and on
        // failure.
        Glide.with(viewHolder.itemView).load(item.image!!.getValue()).placeholder(R.drawable.ic_loading_error).error(R.drawable.ic_loading_error).into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_3_imv))
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_3_content).text = item.content
        // Shows the value from viewHolder.adapterPosition plus one, so 0 displays as 1.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_3_id_tv).text = (viewHolder.adapterPosition + 1).toString()
        // Both branches set the icon because holders are recycled; without the else, a reused row
        // could keep a previous item's filled icon.
        if (item.isBookmarked) {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_3_bookmark_imv).setImageResource(R.drawable.ic_bookmark_filled)
        } else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_3_bookmark_imv).setImageResource(R.drawable.ic_bookmark)
        }
        // Each bind replaces the click listener. adapterPosition is read at tap time, so it
        // reflects later moves, or -1 (NO_POSITION) if the row is being removed.
        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_3_bookmark_imv).setOnClickListener {
            listener?.onBookmarkClicked(item, viewHolder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}

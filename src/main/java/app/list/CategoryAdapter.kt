/*
 * Shows category cards, each with a Glide-loaded image and a caption, in rc_item_info_category
 * rows. Every row can optionally be forced to one fixed width, and taps on a whole card are
 * reported to an optional CategoryListener.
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
 * itemWidth 0 keeps the width from the layout XML; any other value is a pixel width applied to
 * every row.
 */
class CategoryAdapter(
    var items: List<RcAdaptorInfoCategoryCapsule>,
    val itemWidth: Int = 0,
    val listener: CategoryListener? = null
    ) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.rc_item_info_category, parent, false)
        // set item width when non-zero
        if (itemWidth != 0) {
            // These plain params carry no margins. For example, itemWidth 300 gives rows that are
            // 300 px wide and as tall as their content.
            val lp = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.layoutParams = lp
        }
        return CategoryViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val item = items[position]
        // image is nullable in the data class but asserted here, so every category needs an image;
        // the loading and failure drawable is shared.
        Glide.with(viewHolder.itemView)
            .load(item.image!!.getValue())
            .placeholder(R.drawable.ic_loading_error)
            .error(R.drawable.ic_loading_error)
            .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_info_cat_imv))
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_info_cat_content).text = item.content
        // The listener sits on the whole card; the position comes from adapterPosition at tap
        // time, not from the bind-time position.
        viewHolder.itemView.findViewById<CardView>(R.id.rc_item_info_cat_card).setOnClickListener {
            listener?.onCategoryClicked(item, viewHolder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}

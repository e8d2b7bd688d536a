/*
 * Feeds a RecyclerView with full-size image views. Each row is a bare AppCompatImageView created
 * in code, and binding loads the item's URL through Glide.
 */
package common

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ir.meldemex.govahinameplus.R

data class PictureItem(val url: String)

/**
 * The pictures of a content page, one a page.
 */
class PictureAdapter(private val items: List<PictureItem>) : RecyclerView.Adapter<PictureAdapter.PictureViewHolder>() {

    class PictureViewHolder(val image: AppCompatImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PictureViewHolder(
        AppCompatImageView(parent.context).apply {
            /**
             * Matches the parent in both directions, so each picture fills its row.
             */
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })

    override fun onBindViewHolder(holder: PictureViewHolder, position: Int) {
        // The same error drawable serves as the placeholder while loading and as the image when
        // loading fails.
        Glide.with(holder.image).load(items[position].url)
            .placeholder(R.drawable.ic_loading_error).error(R.drawable.ic_loading_error).into(holder.image)
    }

    override fun getItemCount() = items.size
}

/*
 * Binds SliderCapsule items into pages inflated from item_slider. Glide loads each image source's
 * value into slider_img, the title goes into slider_title, and a click hands the bound item to the
 * SliderListener.
 */
package common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.list.ImageSource
import com.bumptech.glide.Glide
import ir.meldemex.govahinameplus.R

data class SliderCapsule(val id: Int, val imageSource: ImageSource, val title: String)

interface SliderListener {
    fun onSliderClicked(dataCapsule: SliderCapsule)
}

/**
 * The pages of a slider: each shows its picture and title, and a tap goes to the listener.
 */
class SliderAdapter(private val items: List<SliderCapsule>, private val listener: SliderListener) :
    RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {

    class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SliderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slider, parent, false))

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        val item = items[position]
        /**
         * Placeholder and error share one drawable, so a slow load looks the same as a failed one.
         */
        Glide.with(holder.itemView).load(item.imageSource.getValue())
            .placeholder(R.drawable.ic_loading_error).error(R.drawable.ic_loading_error)
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.slider_img))
        holder.itemView.findViewById<AppCompatTextView>(R.id.slider_title).text = item.title
        /**
         * The listener is reset on every bind, so a recycled view reports the item now bound, not
         * the one it held before.
         */
        holder.itemView.setOnClickListener { listener.onSliderClicked(item) }
    }

    override fun getItemCount() = items.size
}

/*
 * Binds a list of IntroPage values into views inflated from item_intro_page. The image goes
 * through Glide, and the title and text go into their text views. The item count is the page
 * count.
 */
package pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.list.ImageSource
import com.bumptech.glide.Glide
import ir.meldemex.govahinameplus.R

data class IntroPage(val image: ImageSource, val title: String, val text: String)

/**
 * The intro's pages, each with its picture, title and text.
 */
class IntroPagerAdapter(private val pages: List<IntroPage>) : RecyclerView.Adapter<IntroPagerAdapter.PageViewHolder>() {

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false, so RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_intro_page, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        /**
         * No placeholder or error drawable is given here, unlike the slider and picture adapters.
         */
        Glide.with(holder.itemView).load(page.image.getValue())
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.intro_page_img))
        holder.itemView.findViewById<AppCompatTextView>(R.id.intro_page_title).text = page.title
        holder.itemView.findViewById<AppCompatTextView>(R.id.intro_page_text).text = page.text
    }

    override fun getItemCount() = pages.size
}

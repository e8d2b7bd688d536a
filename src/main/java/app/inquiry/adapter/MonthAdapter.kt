/*
 * Supplies the rows of a month spinner from a fixed array and recolors each row on every bind.
 * ArrayAdapter inflates and recycles the views, and both overrides only adjust the returned view.
 * The placeholder label gets the hint color and every real month the normal text color. Drop-down
 * rows also get 10 px of vertical padding.
 */
package app.inquiry.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import ir.meldemex.govahinameplus.ui.inquiry.InquiryFragment

class MonthAdapter(
    val fragment: InquiryFragment,
    array: Array<String>,
    context: Context,
    resource: Int,
    objects: Array<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        // Padding is applied before the cast, so it holds for whatever view the superclass
        // returns.
        view.setPadding(0, 10, 0, 10)
        // The resource layout must inflate to a MaterialTextView, or this cast throws
        // ClassCastException.
        val textView = view as MaterialTextView
        // The placeholder entry is shown in the hint color
        if (textView.text == "ماه") textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text_hint
            )
        ) else textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text
            )
        )
        return view
    }

    /**
     * The color is reset on every call because recycled views keep their last color. The else
     * branch keeps a month from staying hint-colored after its view showed the placeholder.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view as MaterialTextView
        if (textView.text == "ماه") textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text_hint
            )
        ) else textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text
            )
        )
        return view
    }
}

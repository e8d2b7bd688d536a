/*
 * Supplies the rows of a day spinner from the objects list and restyles each row on every bind.
 * ArrayAdapter still inflates and recycles the views. Each override only picks a color: the
 * placeholder label gets the hint color and every other entry the normal text color. Drop-down
 * rows also get vertical padding.
 */
package app.inquiry.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import ir.meldemex.govahinameplus.ui.inquiry.InquiryFragment

class DayAdapter(
    val fragment: InquiryFragment,
    list: ArrayList<String>,
    context: Context,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast needs the resource layout to inflate to a MaterialTextView. Any other root view
        // throws ClassCastException here.
        val view = super.getDropDownView(position, convertView, parent) as MaterialTextView
        // setPadding takes pixels, so each drop-down row gets 10 px above and 10 px below, with no
        // side padding.
        view.setPadding(0, 10, 0, 10)
        // The placeholder entry is shown in the hint color
        if (view.text == "روز") view.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text_hint
            )
        ) else view.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text
            )
        )
        return view
    }

    /**
     * Both branches set a color because a recycled convertView keeps the color of the row it last
     * showed. Without the else, a day bound after the placeholder could stay hint-colored.
     * requireContext throws if the fragment is detached.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as MaterialTextView
        if (view.text == "روز") {
            view.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    ir.meldemex.govahinameplus.R.color.text_hint
                )
            )
        } else view.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text
            )
        )
        return view
    }

}

/*
 * Supplies the rows of a year spinner from the objects list and restyles each bound view.
 * ArrayAdapter handles inflation and recycling. Both overrides pick the hint color for the
 * placeholder label and the normal text color for real years. Padding differs by view: drop-down
 * rows get 10 px above and below, while the closed spinner view has all padding cleared.
 */
package app.inquiry.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.textview.MaterialTextView
import ir.meldemex.govahinameplus.ui.inquiry.InquiryFragment

class YearAdapter(
    val fragment: InquiryFragment,
    list: ArrayList<String>,
    context: Context,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        view.setPadding(0, 10, 0, 10)
        // The cast needs a MaterialTextView root in the resource layout and throws
        // ClassCastException otherwise.
        val textView = view as MaterialTextView
        // The placeholder entry is shown in the hint color
        if (textView.text == "سال") textView.setTextColor(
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

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view as MaterialTextView
        // Both branches must set a color, since a recycled view otherwise keeps the hint color
        // from an earlier placeholder row. requireContext throws if the fragment is detached.
        if (textView.text == "سال") {
            textView.setTextColor(
                ContextCompat.getColor(
                    fragment.requireContext(),
                    ir.meldemex.govahinameplus.R.color.text_hint
                )
            )
        } else textView.setTextColor(
            ContextCompat.getColor(
                fragment.requireContext(),
                ir.meldemex.govahinameplus.R.color.text
            )
        )
        // Clears every side, including any padding the inflated layout defined, on each bind of
        // the closed view.
        textView.setPadding(0, 0, 0, 0)
        return view
    }
}

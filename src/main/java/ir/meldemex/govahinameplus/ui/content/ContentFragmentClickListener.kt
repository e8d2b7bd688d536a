package ir.meldemex.govahinameplus.ui.content

import android.view.View

/**
 * Clicking resets the fragment's views first and only then reloads data with true.
 */
class ContentFragmentClickListener(private val owner: ContentFragment.ContentFragmentCallback) :
    View.OnClickListener {
    override fun onClick(v: View) {
        owner.fragment.resetViews()
        owner.fragment.requireViewModel().loadData(true)
    }
}

package ir.meldemex.govahinameplus.ui.content

import android.view.View

/**
 * Clicking resets the fragment's views first and only then loads the next content.
 */
class ContentFragmentClickListener(private val fragment: ContentFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.resetViews()
        fragment.viewModel.loadSibling(true)
    }
}

/*
 * Insets every item by spacing on the left, right and bottom and not on top. For example, spacing
 * 8 leaves 16 px between horizontal neighbours and 8 px below each item.
 */
package app.list

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.right = spacing
        }
    }
}

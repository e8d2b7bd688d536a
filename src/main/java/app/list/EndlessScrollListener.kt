/*
 * Pages a linear RecyclerView. On every scroll event it asks the subclass whether a load is
 * running or the data is exhausted, and if neither, calls loadMore near the list end.
 */
package app.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(var layoutManager: LinearLayoutManager?) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        layoutManager?.let { lm ->
            val visibleItemCount = lm.childCount
            val totalItemCount = lm.itemCount
            val firstVisible = lm.findFirstVisibleItemPosition()

            if (!isLoading() && !isLastPage()) {
                // load the next page when within 5 items of the end
                if ((firstVisible + visibleItemCount) >= totalItemCount - 5 && firstVisible >= 0) {
                    loadMore()
                }
            }
        }
    }

    /**
     * isLoading should turn true here, or each later scroll event calls loadMore again.
     */
    abstract fun loadMore()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean
}

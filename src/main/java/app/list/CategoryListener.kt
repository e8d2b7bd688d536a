/*
 * Callback for a tapped category card and its current position.
 */
package app.list

interface CategoryListener {
    fun onCategoryClicked(item: RcAdaptorInfoCategoryCapsule, position: Int)
}

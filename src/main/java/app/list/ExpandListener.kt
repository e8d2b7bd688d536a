/*
 * Callback giving a row position and whether it is now expanded.
 */
package app.list

interface ExpandListener {
    fun onExpandToggled(position: Int, expanded: Boolean)
}

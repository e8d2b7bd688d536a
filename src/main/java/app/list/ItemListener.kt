/*
 * Callback for a tapped item card and its current position.
 */
package app.list

interface ItemListener {
    fun onItemClicked(item: RcAdaptor2TitleIconCapsule, position: Int)
}

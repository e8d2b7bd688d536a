/*
 * Row data holding a title, a message and a mutable expanded flag that starts false.
 */
package app.list

data class RcAdaptor6ExpandableCapsule(
    val id: Int,
    val title: String,
    val message: String,
    var expanded: Boolean = false
)

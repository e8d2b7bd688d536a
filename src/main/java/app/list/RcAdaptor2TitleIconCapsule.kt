/*
 * Row data for ItemListAdapter: id, a non-null image source, title and lock flag.
 */
package app.list

data class RcAdaptor2TitleIconCapsule(
    val id: Int, val image: ImageSource, val title: String, val locked: Boolean
)

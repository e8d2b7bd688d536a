/*
 * Tile data: an id, a title, and a lock flag that defaults to unlocked.
 */
package app.list

data class RcAdaptor1SimpleTileCapsule(val id: Int, val title: String, val locked: Boolean = false)

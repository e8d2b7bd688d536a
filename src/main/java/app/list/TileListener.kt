/*
 * Callback for a tapped tile and its current position.
 */
package app.list

interface TileListener { fun onTileClicked(item: RcAdaptor1SimpleTileCapsule, position: Int) }

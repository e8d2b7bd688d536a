/*
 * Callback for a bookmark-icon tap, with the item and its position.
 */
package app.list

interface BookmarkListener { fun onBookmarkClicked(item: RcAdaptor3TitleBigPicCapsule, position: Int) }

/*
 * Row data for BookmarkAdapter; image may be null and isBookmarked is mutable.
 */
package app.list

data class RcAdaptor3TitleBigPicCapsule(
    val id: Int, val image: ImageSource?, val content: String, var isBookmarked: Boolean
)

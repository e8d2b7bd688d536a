/*
 * Row data for CategoryAdapter: an id, an optional image source and a caption.
 */
package app.list

data class RcAdaptorInfoCategoryCapsule(val id: Int, val image: ImageSource?, val content: String)

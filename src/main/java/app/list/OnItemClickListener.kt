/*
 * Callback through which title-message rows report a tapped item and its position.
 */
package app.list

interface OnItemClickListener {

    fun onItemClick(
        item: TitleMessageCapsule,
        position: Int
    )
}

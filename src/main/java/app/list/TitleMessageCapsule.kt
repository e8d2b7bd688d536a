/*
 * One list entry with a title and message; locked picks its button icon.
 */
package app.list

data class TitleMessageCapsule(
    val itemId: Int,
    val title: String,
    val message: String,
    val locked: Boolean
) {

    override fun toString() = "RcAdaptor5TitleMsgCapsule(id=$itemId, title=$title, message=$message, locked=$locked)"
}

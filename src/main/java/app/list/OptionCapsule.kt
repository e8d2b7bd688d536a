/*
 * One answer choice; its optionId becomes the radio button's tag.
 */
package app.list

data class OptionCapsule(
    val optionId: Int,
    val text: String
) {

    override fun toString() = "RcAdaptor4OptionCapsule(id=$optionId, text=$text)"
}

package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * The property is named url while its annotation string is picture_url.
 */
data class PictureJson(
    @b_2("picture_url") val url: String
)

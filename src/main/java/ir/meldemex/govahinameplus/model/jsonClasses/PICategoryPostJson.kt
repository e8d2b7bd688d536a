package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Shared element type of category posts, category pages and search results.
 */
data class PICategoryPostJson(
    @b_2("id") val id: Int,
    @b_2("post_title") val post_title: String,
    @b_2("picture_url") val picture_url: String
)

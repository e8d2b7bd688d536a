package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * The id property carries "term_taxonomy_id", not the plain "id" used elsewhere.
 */
data class MainPICategoryJson(
    @b_2("term_taxonomy_id") val id: Int,
    @b_2("name") val name: String,
    @b_2("posts") val posts: List<PICategoryPostJson>
)

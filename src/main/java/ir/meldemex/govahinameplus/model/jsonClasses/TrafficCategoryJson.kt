package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Property names match the payload's snake_case keys, so renaming a property here loses its link
 * to that key.
 */
data class TrafficCategoryJson(

    @b_2("id") val id: Int,
    @b_2("category_name") val category_name: String,
    @b_2("picture_url") val picture_url: String
)

package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Each property carries its JSON key in the b_2 annotation.
 */
data class CategoryExamJson(
    @b_2("id")
    val id:Int,
    @b_2("category_name")
    val category_name:String,
    @b_2("picture_url")
    val picture_url:String
)

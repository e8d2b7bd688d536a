package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Same fields as PICategoryPostJson; keep both in step if either changes.
 */
data class MainPISliderJson(
    @b_2("id") val id: Int,
    @b_2("post_title") val post_title: String,
    @b_2("picture_url") val picture_url: String
)

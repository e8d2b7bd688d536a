package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Same fields as PICategoryPageJson, so a change here may belong there too.
 */
data class PISearchJsonPagination(
    @b_2("data") val data: List<PICategoryPostJson>,
    @b_2("current_page") val current_page: Int,
    @b_2("last_page") val last_page: Int
)

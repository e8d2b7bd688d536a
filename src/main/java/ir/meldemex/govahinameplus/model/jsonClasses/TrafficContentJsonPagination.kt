package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * One page of results; current_page and last_page let a caller tell whether more pages remain.
 */
data class TrafficContentJsonPagination(
    @b_2("current_page") val current_page: Int,
    @b_2("last_page") val last_page: Int,
    @b_2("data") val dataList: List<TrafficContentJson>
)

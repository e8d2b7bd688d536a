/*
 * Wraps one page of SearchJson results; current_page and last_page let a caller compare its
 * position with the final page.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class SearchJsonPagination(
    @SerializedName("data") val data: List<SearchJson>,
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("last_page") val last_page: Int,
)

/*
 * Maps one page of search results, with the same PICategoryPostJson items and paging fields as
 * PICategoryPageJson.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class PISearchJsonPagination(
    @SerializedName("data") val data: List<PICategoryPostJson>,
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("last_page") val last_page: Int
)

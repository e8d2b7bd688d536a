/*
 * Gson model for one page of traffic signs: current and last page numbers plus that page's
 * entries.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class TrafficContentJsonPagination(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("last_page") val last_page: Int,
    @SerializedName("data") val dataList: List<TrafficContentJson>
)

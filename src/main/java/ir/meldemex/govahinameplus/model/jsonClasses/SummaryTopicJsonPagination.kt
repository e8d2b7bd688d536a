/*
 * One page of SummaryTopicJson entries, read from the JSON key data into dataList, with page
 * counters.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class SummaryTopicJsonPagination(
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("last_page")val last_page: Int,
    @SerializedName("data") val dataList: List<SummaryTopicJson>,
)

/*
 * Maps one page of category posts, with the server's current_page and last_page for paging.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class PICategoryPageJson(
    @SerializedName("data") val data: List<PICategoryPostJson>,
    @SerializedName("current_page") val current_page: Int,
    @SerializedName("last_page") val last_page: Int
)

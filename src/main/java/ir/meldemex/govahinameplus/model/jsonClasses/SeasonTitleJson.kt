/*
 * Season entry read by Gson from JSON.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class SeasonTitleJson(
    @SerializedName("id") val id: Int,
    @SerializedName("season_title") val title: String,
    @SerializedName("season") val season: String,
)

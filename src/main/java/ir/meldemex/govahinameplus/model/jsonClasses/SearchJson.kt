/*
 * One search hit: its id and topic_title, filled by Gson from JSON.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class SearchJson(
    @SerializedName("id") val id:Int,
    @SerializedName("topic_title")val topic_title: String
)

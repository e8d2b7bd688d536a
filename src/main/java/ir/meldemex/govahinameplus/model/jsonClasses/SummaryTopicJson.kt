/*
 * Topic entry; Gson fills title from the JSON key topic_title.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class SummaryTopicJson(
    @SerializedName("id") val id: Int,
    @SerializedName("topic_title") val title: String,
)

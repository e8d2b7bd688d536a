/*
 * Maps one slider entry: its id, post title and picture address from JSON.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class MainPISliderJson(
    @SerializedName("id") val id: Int,
    @SerializedName("post_title") val post_title: String,
    @SerializedName("picture_url") val picture_url: String
)

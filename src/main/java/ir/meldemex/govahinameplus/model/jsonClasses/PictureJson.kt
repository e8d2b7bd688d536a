/*
 * Maps a response that holds one picture address, which is read from "picture_url" into url.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class PictureJson(
    @SerializedName("picture_url") val url: String
)

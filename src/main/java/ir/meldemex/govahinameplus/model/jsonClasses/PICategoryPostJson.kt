/*
 * Maps one post summary; MainPICategoryJson, PICategoryPageJson and PISearchJsonPagination all
 * reuse it as their item type.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class PICategoryPostJson(
    @SerializedName("id") val id: Int,
    @SerializedName("post_title") val post_title: String,
    @SerializedName("picture_url") val picture_url: String
)

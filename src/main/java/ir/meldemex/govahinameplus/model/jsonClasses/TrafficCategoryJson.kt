/*
 * Gson model for one traffic-sign category, mapping snake_case JSON keys onto three read-only
 * fields.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class TrafficCategoryJson(

    @SerializedName("id") val id: Int,
    @SerializedName("category_name") val category_name: String,
    @SerializedName("picture_url") val picture_url: String
)

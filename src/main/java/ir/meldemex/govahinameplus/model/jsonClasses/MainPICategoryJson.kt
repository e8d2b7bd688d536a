/*
 * Maps one category: Gson reads its id from "term_taxonomy_id" and nests a list of
 * PICategoryPostJson posts.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class MainPICategoryJson(
    @SerializedName("term_taxonomy_id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("posts") val posts: List<PICategoryPostJson>
)

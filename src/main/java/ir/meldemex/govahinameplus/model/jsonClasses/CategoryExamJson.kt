package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

/**
 * Each property carries its JSON key in its SerializedName annotation.
 */
data class CategoryExamJson(
    @SerializedName("id")
    val id:Int,
    @SerializedName("category_name")
    val category_name:String,
    @SerializedName("picture_url")
    val picture_url:String
)

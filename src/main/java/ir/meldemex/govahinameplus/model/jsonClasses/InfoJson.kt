/*
 * Holds one text body, which Gson reads from the JSON "content" field.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class InfoJson(
    @SerializedName("content")
    val content: String
)

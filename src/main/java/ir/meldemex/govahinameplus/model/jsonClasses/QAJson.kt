/*
 * Holds one title and description pair that Gson reads from JSON keys.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class QAJson(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
)

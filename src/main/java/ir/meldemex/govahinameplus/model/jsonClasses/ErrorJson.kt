/*
 * Gson model for an error: a title, a message and a button label that may be null.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class ErrorJson(
    @SerializedName("title")
    val title:String,
    @SerializedName("message")
    val message:String,
    @SerializedName("button")
    var btn:String? = null
)

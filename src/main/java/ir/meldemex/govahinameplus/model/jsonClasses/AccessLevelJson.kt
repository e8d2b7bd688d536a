/*
 * Gson model for an access level; the server sends is_lock as a number, which isLock turns into a
 * Boolean through toBool.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool

import com.google.gson.annotations.SerializedName

data class AccessLevelJson(
    @SerializedName("id")
    val id:Int,

    @SerializedName("title")
    val title:String,

    @SerializedName("description")
    val description: String,

    @SerializedName("is_lock")
    private val is_l:Int

){
    val isLock get() = is_l.toBool
}

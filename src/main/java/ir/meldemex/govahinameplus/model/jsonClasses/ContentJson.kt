/*
 * Gson model for one piece of content with its pictures, a bookmark flag and the ids of its
 * neighbours, which may be null.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool

import com.google.gson.annotations.SerializedName

data class ContentJson(
    @SerializedName("id")
    val id:Int,
    @SerializedName("title")
    val title:String,
    @SerializedName("content")
    var content:String,
    @SerializedName("post_url")
    var post_url:String,
    @SerializedName("page_number")
    val page_number:String?,
    @SerializedName("pictures")
    val pictures:List<PictureJson>,
    @SerializedName("is_bookmark")
    private var is_bk:Int,
    @SerializedName("previous_id")
    val previous_id:Int?,
    @SerializedName("next_id")
    val next_id:Int?
){
    /**
     * The getter reads is_bk through toBool, and the setter stores 1 for true and 0 for false.
     */
    var isBookmark
        get() = is_bk.toBool
        set(value) {
            is_bk = if (value) 1 else 0
        }
    var isHtml = false

}

package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool

import q5.b_2

data class ContentJson(
    @b_2("id")
    val id:Int,
    @b_2("title")
    val title:String,
    @b_2("content")
    var content:String,
    @b_2("post_url")
    var post_url:String,
    @b_2("page_number")
    val page_number:String?,
    @b_2("pictures")
    val pictures:List<PictureJson>,
    @b_2("is_bookmark")
    private var is_bk:Int,
    @b_2("previous_id")
    val previous_id:Int?,
    @b_2("next_id")
    val next_id:Int?
){
    var isBookmark
        get() = is_bk.toBool
        set(value) {
            // Writes 1 or 0 so the stored integer stays in the form the getter reads through
            // toBool.
            is_bk = if (value) 1 else 0
        }
    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and the constructor.
     */
    var isHtml = false

}

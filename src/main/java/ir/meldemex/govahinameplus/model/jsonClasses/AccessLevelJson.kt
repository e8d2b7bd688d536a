package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool

import q5.b_2

/**
 * is_lock arrives as an integer and is exposed as the Boolean isLock.
 */
data class AccessLevelJson(
    @b_2("id")
    val id:Int,

    @b_2("title")
    val title:String,

    @b_2("description")
    val description: String,

    @b_2("is_lock")
    private val is_l:Int

){
    val isLock get() = is_l.toBool
}

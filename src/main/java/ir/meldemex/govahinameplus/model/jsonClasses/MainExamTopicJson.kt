package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool
import q5.b_2

data class MainExamTopicJson(
    @b_2("id") val id: Int,
    @b_2("category_name") val category_name: String,
    @b_2("time_of_exam") val time_of_exam: Int,
    @b_2("is_lock") val is_lk: Int,
    @b_2("picture_url") val picture_url: String
) {
    // The server sends the lock flag as an integer
    val isLock: Boolean
        get() = is_lk.toBool
}

package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool
import q5.b_2

/**
 * is_bk stays private so callers read and write the bookmark flag only through the isBookmark
 * Boolean.
 */
data class TrafficContentJson(
    @b_2("id") val id: Int,
    @b_2("traffic_sign_name") val traffic_sign_name: String,
    @b_2("picture_url") val picture_url: String,
    @b_2("is_bookmark") private var is_bk: Int
) {

    // The bookmark flag is stored as 0/1 in the JSON payload
    var isBookmark: Boolean
        get() = is_bk.toBool
        set(value) {
            // true is stored as 1 and false as 0.
            is_bk = if (value) 1 else 0
        }
}

/*
 * Maps one exam topic from JSON, with its time, picture address and an integer lock flag.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool
import com.google.gson.annotations.SerializedName

/**
 * Gson fills is_lk from the "is_lock" key, and isLock recomputes the boolean with toBool on each
 * read.
 */
data class MainExamTopicJson(
    @SerializedName("id") val id: Int,
    @SerializedName("category_name") val category_name: String,
    @SerializedName("time_of_exam") val time_of_exam: Int,
    @SerializedName("is_lock") val is_lk: Int,
    @SerializedName("picture_url") val picture_url: String
) {
    // The server sends the lock flag as an integer
    val isLock: Boolean
        get() = is_lk.toBool
}

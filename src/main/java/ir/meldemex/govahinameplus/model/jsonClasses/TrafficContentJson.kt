/*
 * Gson model for one traffic sign, exposing the integer is_bookmark field through a Boolean
 * property.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import ir.meldemex.govahinameplus.tools.toBool
import com.google.gson.annotations.SerializedName

data class TrafficContentJson(
    @SerializedName("id") val id: Int,
    @SerializedName("traffic_sign_name") val traffic_sign_name: String,
    @SerializedName("picture_url") val picture_url: String,
    @SerializedName("is_bookmark") private var is_bk: Int
) {

    // The bookmark flag is stored as 0/1 in the JSON payload
    var isBookmark: Boolean
        get() = is_bk.toBool
        set(value) {
            // Writing back as 1 or 0 keeps the backing field in its JSON integer form for later
            // serialization.
            is_bk = if (value) 1 else 0
        }
}

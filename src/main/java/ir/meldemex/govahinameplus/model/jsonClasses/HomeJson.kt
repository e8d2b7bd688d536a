/*
 * Gson model for the home data: pictures, links, promotion content and two flags, of which
 * is_active_ads is private and read through isAdsActive.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class HomeJson(

    @SerializedName("home_picture_url")
    val home_picture_url: String,
    @SerializedName("home_url")
    val home_url: String,
    @SerializedName("promote_picture_url")
    val promote_picture_url: String,
    @SerializedName("promote_content")
    val promote_content: String,
    @SerializedName("is_purchase_remove_ads")
    val is_purchase_remove_ads: Boolean,
    @SerializedName("is_active_ads")
    private val is_active_ads: Boolean

) {

    val isAdsActive get() = is_active_ads
}

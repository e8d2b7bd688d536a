package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

data class HomeJson(

    @b_2("home_picture_url")
    val home_picture_url: String,
    @b_2("home_url")
    val home_url: String,
    @b_2("promote_picture_url")
    val promote_picture_url: String,
    @b_2("promote_content")
    val promote_content: String,
    @b_2("is_purchase_remove_ads")
    val is_purchase_remove_ads: Boolean,
    @b_2("is_active_ads")
    private val is_active_ads: Boolean

) {

    /**
     * Public read-only alias for the private is_active_ads flag.
     */
    val isAdsActive get() = is_active_ads
}

/*
 * Holds mutable picture URLs, a link, premium text, and purchase and ads flags.
 */
package ir.meldemex.govahinameplus.tools

data class HomeDataClass(
    var homePictureURL: String,
    var home_url: String,
    @get:JvmName("purchased") var isPurchased: Boolean,
    var premiumPictureUrl: String,
    var premiumText: String,
    var isAdsActive: Boolean
) {
    /**
     * The property getter is renamed to purchased so this function can keep the JVM name
     * isPurchased without a clash.
     */
    fun isPurchased() = isPurchased
}

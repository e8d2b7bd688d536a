/*
 * Gson fills this from JSON, each @SerializedName key matching its property.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

/**
 * Amount, discount and total are strings, so any arithmetic needs parsing first.
 */
data class PremiumRequestJson(
    @SerializedName("picture_url") val picture_url: String,
    @SerializedName("title") val title: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("discount") val discount: String,
    @SerializedName("total") val total: String,

    @SerializedName("message") val message: String,
    @SerializedName("status") val status: Boolean,

    )

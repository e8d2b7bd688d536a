/*
 * Maps three JSON string fields, token, factor_id and url, into one value object through Gson.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class PurchaseRequestJson(
    @SerializedName("token") val token: String,
    @SerializedName("factor_id") val factor_id: String,
    @SerializedName("url") val url: String,
)

/*
 * Maps a token response; Gson fills each field from the snake_case key named in its annotation.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class LoginJson(
    @SerializedName("token_type") val token_type: String,
    @SerializedName("expires_in") val expires_in: Long,
    @SerializedName("access_token") val access_token: String,
    @SerializedName("refresh_token") val refresh_token: String
)

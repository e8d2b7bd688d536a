package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * expires_in is a Long, unlike the Int values used in the other classes.
 */
data class LoginJson(
    @b_2("token_type") val token_type: String,
    @b_2("expires_in") val expires_in: Long,
    @b_2("access_token") val access_token: String,
    @b_2("refresh_token") val refresh_token: String
)

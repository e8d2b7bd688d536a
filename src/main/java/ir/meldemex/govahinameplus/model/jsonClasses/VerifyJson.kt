package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Only the numeric status field is kept from the verify payload.
 */
data class VerifyJson(@b_2("status") val status: Int)

/*
 * Gson model for a verification response that carries only an integer status.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class VerifyJson(@SerializedName("status") val status: Int)

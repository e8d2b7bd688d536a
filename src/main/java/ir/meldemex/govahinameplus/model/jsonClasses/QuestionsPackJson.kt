/*
 * Holds one quiz question as Gson reads it: an id, title, picture link and four option texts.
 */
package ir.meldemex.govahinameplus.model.jsonClasses

import com.google.gson.annotations.SerializedName

data class QuestionsPackJson (
    @SerializedName("id") val id: Int,
    @SerializedName("question_title") val question_title: String,
    @SerializedName("picture_url") val picture_url: String,
    @SerializedName("option1") val option1: String,
    @SerializedName("option2") val option2: String,
    @SerializedName("option3") val option3: String,
    @SerializedName("option4") val option4: String,
    @SerializedName("true_option")val true_option: Int,
)

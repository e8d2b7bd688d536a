package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * Holds a single string field, content, and no other values.
 */
data class InfoJson(
    @b_2("content")
    val content: String
)

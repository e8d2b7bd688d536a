package ir.meldemex.govahinameplus.model.jsonClasses

import q5.b_2

/**
 * btn is optional and defaults to null when not given.
 */
data class ErrorJson(
    @b_2("title")
    val title:String,
    @b_2("message")
    val message:String,
    @b_2("button")
    var btn:String? = null
)

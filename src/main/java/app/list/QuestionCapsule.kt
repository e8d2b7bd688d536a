/*
 * One question with its options. userOptionId holds the user's pick, -1 while unanswered, and
 * OptionCheckListener changes it in place.
 */
package app.list

data class QuestionCapsule(
    val questionId: Int,
    val image: ImageSource?,
    val title: String,
    val options: List<OptionCapsule>,
    val correctOptionId: Int,
    var userOptionId: Int = -1
) {

    override fun toString() = "RcAdaptor4QuestionCapsule(id=$questionId, image=$image, title=$title, options=$options, correctOptionsId=$correctOptionId, userOptionId=$userOptionId)"
}

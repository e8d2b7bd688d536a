/*
 * Writes the option a user picks in a question's radio group back into userOptionId of that
 * question in the adapter's list, which it finds by questionId.
 */
package app.list

import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton

class OptionCheckListener(
    val holder: QuestionAdapter.QuestionViewHolder,
    val question: QuestionCapsule
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        // A cleared group reports -1, so -1 is stored, the unanswered value.
        if (checkedId == -1) {
            holder.adapter.questions.firstOrNull { it.questionId == question.questionId }!!.userOptionId = -1
            return
        }
        val optionId = radioGroup.findViewById<AppCompatRadioButton>(checkedId).tag
        holder.adapter.questions.firstOrNull { it.questionId == question.questionId }?.userOptionId = optionId.toString().toInt()
    }
}

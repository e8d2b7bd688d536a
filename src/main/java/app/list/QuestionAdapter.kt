/*
 * Binds multiple-choice questions to rows that show an image, a title, a number and a four-button
 * radio group, and in review mode it marks the answers. Answers live in the questions list.
 * OptionCheckListener writes each pick into userOptionId, and each bind rebuilds the group's check
 * from that value. Each option id is put on its button as a tag, and buttons are found again by
 * that tag. reviewMode is read only while binding, so rows already shown keep their look until
 * they are rebound.
 */
package app.list

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.R

class QuestionAdapter(
    val questions: ArrayList<QuestionCapsule>,
    var reviewMode: Boolean = false
) : RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {

    override fun getItemCount() = questions.size

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val question = questions[position]
        // A question without an image hides the view, so a recycled row does not leave an earlier
        // picture visible.
        if (question.image != null) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_4_imv).visibility = View.VISIBLE
            // The same drawable serves as the placeholder while loading and as the error image.
            Glide.with(holder.itemView).load(question.image.getValue()).fitCenter()
                .placeholder(R.drawable.ic_loading_error).error(R.drawable.ic_loading_error).into(holder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_4_imv))
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.rc_item_4_imv).visibility = View.GONE
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_4_text).text = question.title
        // The shown numbering is one-based, so the row at position 0 reads "1".
        holder.itemView.findViewById<AppCompatTextView>(R.id.rc_item_4_id_tv).text = (holder.adapterPosition + 1).toString()
        // Precondition: options holds at least four entries, or this indexing throws
        // IndexOutOfBoundsException. Each button's tag is its option id, which OptionCheckListener
        // reads back and review mode looks up.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rc_item_4_rb_0).let {
            it.text = question.options[0].text
            it.tag = question.options[0].optionId
        }
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rc_item_4_rb_1).let {
            it.text = question.options[1].text
            it.tag = question.options[1].optionId
        }
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rc_item_4_rb_2).let {
            it.text = question.options[2].text
            it.tag = question.options[2].optionId
        }
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rc_item_4_rb_3).let {
            it.text = question.options[3].text
            it.tag = question.options[3].optionId
        }
        // Set on every bind. Both modes take it off again while they clear and check the group,
        // so that does not write back into userOptionId.
        holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).setOnCheckedChangeListener(OptionCheckListener(holder, question))
        if (holder.adapter.reviewMode) {
            // Review mode: mark the chosen and the correct option and lock the group. Marks of
            // the question this row showed before are reset first.
            for (button in listOf(R.id.rc_item_4_rb_0, R.id.rc_item_4_rb_1, R.id.rc_item_4_rb_2, R.id.rc_item_4_rb_3).map { holder.itemView.findViewById<AppCompatRadioButton>(it) }) {
                button.setTextColor(ContextCompat.getColor(button.context, R.color.text))
                button.buttonTintList = null
            }
            holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).setOnCheckedChangeListener(null)
            // Only an unanswered question clears the group; an answered one is checked further
            // down.
            if (question.userOptionId == -1) holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).clearCheck()
            // findViewWithTag compares with equals, so the boxed Int option id finds its button,
            // and -1 matches no button unless an option has that id.
            val userRadioButton = holder.itemView.findViewWithTag<View?>(question.userOptionId) as AppCompatRadioButton?
            if (userRadioButton != null) {
                // The chosen option's text is always set to the error colour first; if that option
                // is also the correct one, the block below recolours it.
                userRadioButton.setTextColor(ContextCompat.getColor(userRadioButton.context, R.color.error))
                if (question.userOptionId != question.correctOptionId) userRadioButton.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(userRadioButton.context, R.color.error))
                holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).check(userRadioButton.id)
            }
            // Worked cases: if the user picked 2 and 3 is correct, button 2 gets error text and an
            // error tint and button 3 gets verify text. If the user picked 3 and 3 is correct, the
            // error text is overwritten by verify text and a verify tint.
            val correctRadioButton = holder.itemView.findViewWithTag<View?>(question.correctOptionId) as AppCompatRadioButton?
            if (correctRadioButton != null) {
                correctRadioButton.setTextColor(ContextCompat.getColor(correctRadioButton.context, R.color.verify))
                if (question.userOptionId == question.correctOptionId) correctRadioButton.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(correctRadioButton.context, R.color.verify))
            }
            // Both the group and each child are disabled, because disabling a RadioGroup alone
            // does not disable its buttons.
            holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).let {
                it.isEnabled = false
                for (childIndex in 0 until it.childCount) holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).getChildAt(childIndex).isEnabled = false
            }
        } else {
            holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).let {
                it.isEnabled = true
                // Cleared and set to this question's answer with the listener off, so a rebind
                // keeps and shows the answer.
                it.setOnCheckedChangeListener(null)
                holder.itemView.findViewById<RadioGroup>(R.id.rc_item_4_rg).clearCheck()
                (holder.itemView.findViewWithTag<View?>(question.userOptionId) as AppCompatRadioButton?)?.let { button -> it.check(button.id) }
                it.setOnCheckedChangeListener(OptionCheckListener(holder, question))
            }
        }
    }

    /**
     * The holder keeps this adapter so that its listeners can reach questions and reviewMode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = QuestionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rc_item_4_questions, parent, false), this)

    class QuestionViewHolder(view: View, val adapter: QuestionAdapter) : RecyclerView.ViewHolder(view)
}

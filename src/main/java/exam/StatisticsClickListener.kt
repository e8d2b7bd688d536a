/*
 * Ends a running exam when clicked: it stops the timer, scores the adapter's questions and shows
 * the result in a statistics dialog. One pass over fragment.adapter.questions feeds two parallel
 * spannable columns, one of colored labels and one of matching colored numbers, which the dialog
 * shows side by side. Closing the dialog, by its button or by dismissal, puts the adapter into
 * review mode. Finally the questions button is turned into a reset button.
 */
package exam

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.core.content.ContextCompat
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import ir.meldemex.govahinameplus.ui.exam.QuestionsFragment

class StatisticsClickListener(private val fragment: QuestionsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The timer is stopped before remainingSeconds is read, so the elapsed time comes from the
        // value at the moment of the click.
        fragment.timerRunning = false
        fragment.updateTimer(false)
        val maxTime = fragment.viewModel.getTimeFromExam()
        // Elapsed seconds are the exam's full time minus what is left; for example, a 600 second
        // exam with 475 remaining gives 125.
        val passedTime = maxTime - fragment.remainingSeconds

        // An option id of -1 means the question was left unanswered
        val statisticVariable = fragment.adapter.questions.let {
            // The -1 check keeps an unanswered question from counting as correct even if its
            // correctOptionId were also -1.
            val correct = it.count { data -> data.userOptionId != -1 && data.userOptionId == data.correctOptionId }
            val empty = it.count { data -> data.userOptionId == -1 }
            // The Triple is (correct, empty, wrong), with wrong taken as the remainder; 10
            // questions with 6 correct and 1 empty give (6, 1, 3).
            Triple(correct, empty, it.size - empty - correct)
        }

        // The labels are built line by line in the order correct, wrong, empty, time.
        // summaryNumbers must use the same order so each value sits beside its label.
        val questionsNumbers = SpannableStringBuilder().also {
            val resolverCorrectColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.verify
            )
            val correctColor = ForegroundColorSpan(resolverCorrectColor)
            var start = it.length
            it.append(fragment.getString(R.string.correct_options))
            // Each span runs from the length recorded before the append to the new length, so it
            // colors exactly the piece just added; the exclusive end keeps the following newline
            // and later text out of the span.
            it.setSpan(
                correctColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.append("\n")
            val resolverWrongColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.error
            )
            val wrongColor = ForegroundColorSpan(resolverWrongColor)
            start = it.length
            it.append(fragment.getString(R.string.wrong_options))
            it.setSpan(wrongColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            it.append("\n")
            val resolverTextColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.text
            )
            val emptyColor = ForegroundColorSpan(resolverTextColor)
            start = it.length
            it.append(fragment.getString(R.string.empty_options))
            it.setSpan(emptyColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            it.append("\n")
            val resolverBlackColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.text
            )
            val blackColor = ForegroundColorSpan(resolverBlackColor)
            start = it.length
            it.append(fragment.getString(R.string.passed_time))
            it.setSpan(blackColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val summaryNumbers = SpannableStringBuilder().also {
            val resolverCorrectColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.verify
            )
            val correctColor = ForegroundColorSpan(resolverCorrectColor)
            var start = it.length
            it.append(statisticVariable.first.toString())
            it.setSpan(
                correctColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.append("\n")
            val resolverWrongColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.error
            )
            val wrongColor = ForegroundColorSpan(resolverWrongColor)
            start = it.length
            // Wrong is the Triple's third value and empty its second, read out of order here to
            // line up with the label column.
            it.append(statisticVariable.third.toString())
            it.setSpan(wrongColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            it.append("\n")
            val resolverTextColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.text
            )
            val emptyColor = ForegroundColorSpan(resolverTextColor)
            start = it.length
            it.append(statisticVariable.second.toString())
            it.setSpan(emptyColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            it.append("\n")
            val resolverBlackColor = ContextCompat.getColor(
                fragment.requireContext(), R.color.text
            )
            val blackColor = ForegroundColorSpan(resolverBlackColor)
            start = it.length
            // Minutes and seconds come from integer division and remainder without zero padding,
            // so 125 seconds shows as 2:5.
            it.append("${passedTime / 60}:${passedTime % 60}")
            it.setSpan(blackColor, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        MyDialog(MyDialogType.Statistic).also { myDialog ->
            myDialog.setStatisticContent(
                questionsNumbers, fragment.getString(R.string.question_btn_dialog),
                summaryNumbers
            ).also { dialog ->
                dialog.setCancelable(true)
                // showNow shows the dialog synchronously; the listener is attached right after, on
                // the dialog object that setStatisticContent returned.
                dialog.showNow(fragment.parentFragmentManager, "examStatistic")
                dialog.setListener(object : MyDialogListener {
                    // The dialog's button enables review mode and then scrolls the question list
                    // back to the top over 500 ms.
                    override fun onBtnClicked() {
                        fragment.adapter.apply {
                            reviewMode = true
                            // notifyDataSetChanged rebinds every item so each question redraws
                            // under the new reviewMode.
                            notifyDataSetChanged()
                        }
                        fragment.requireView()
                            .findViewById<NestedScrollView>(R.id.questions_nsv)
                            .smoothScrollTo(0, 0, 500)
                    }

                    // Dismissing without the button also enables review mode but leaves the scroll
                    // position unchanged.
                    override fun onDismiss() {
                        fragment.adapter.apply {
                            reviewMode = true
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        }
        // The questions button gets new text and a new click listener, so from here its taps reset
        // the exam through setupViews(true) and scroll to the top.
        fragment.requireView().findViewById<AppCompatButton>(R.id.questions_btn).apply {
            text = fragment.getString(R.string.reset_exam_btn)
            setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        fragment.setupViews(true)
                        fragment.requireView().findViewById<NestedScrollView>(R.id.questions_nsv)
                            .smoothScrollTo(0, 0, 500)
                    }

                })
        }
    }
}

/*
 * Resumes the exam timer through the holder's fragment when the continue dialog closes, whether by
 * its button or by being dismissed.
 */
package ir.meldemex.govahinameplus.ui.exam

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class ContinueQuestionsDialogListener(private val parent: QuestionsFragmentHolder) : MyDialogListener {
    override fun onBtnClicked() {
        parent.fragment.apply {
            timerRunning = true
            updateTimer(true)
        }
    }

    override fun onDismiss() {
        parent.fragment.apply {
            timerRunning = true
            updateTimer(true)
        }
    }
}

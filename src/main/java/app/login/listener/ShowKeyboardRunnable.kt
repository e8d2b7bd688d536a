package app.login.listener

import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.tools.showKeyboard

class ShowKeyboardRunnable(
    val editText: AppCompatEditText
) : Runnable{
    /**
     * Wraps showKeyboard so it can be scheduled; it behaves the same as ShowKeyboardTask.
     */
    override fun run() {
        editText.showKeyboard()
    }
}

package app.login.listener

import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.tools.showKeyboard

class ShowKeyboardTask(
    val editText: AppCompatEditText
): Runnable {
    /**
     * Identical to ShowKeyboardRunnable: it runs showKeyboard on the held field when executed.
     */
    override fun run() {
        editText.showKeyboard()
    }

}

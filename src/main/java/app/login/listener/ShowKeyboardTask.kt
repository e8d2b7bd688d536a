package app.login.listener

import androidx.appcompat.widget.AppCompatEditText
import ir.meldemex.govahinameplus.tools.showKeyboard

class ShowKeyboardTask(
    val editText: AppCompatEditText
): Runnable {
    /**
     * Runs showKeyboard on the held field when executed, so it can be posted.
     */
    override fun run() {
        editText.showKeyboard()
    }

}

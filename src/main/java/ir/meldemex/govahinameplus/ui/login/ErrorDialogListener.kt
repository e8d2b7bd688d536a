/*
 * When the user presses the button on the login error dialog, onBtnClicked uses the type of the
 * failed ResultEvent to pick which LoginViewModel request to send again, reaching the view model
 * through the fragment held by the ErrorObserver.
 */
package ir.meldemex.govahinameplus.ui.login

import event.ResultEvent
import ir.meldemex.govahinameplus.model.jsonClasses.InfoJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

/*
* Retries the failed request, chosen by the type of the result that failed.
* */
class ErrorDialogListener(
    private val errorObserver: LoginFrag.ErrorObserver,
    private val response: ResultEvent<*>
) : MyDialogListener {
    override fun onBtnClicked() {
        when (response.type) {
            Int::class -> {
                // phoneNumber is a Long, so it is turned back into text before the code request is
                // sent again; the blocking loading dialog is then shown under its own tag.
                errorObserver.fragment.loginViewModel
                    .requestCode(errorObserver.fragment.phoneNumber.toString())
                errorObserver.fragment.loadingDialog.showNow(
                    errorObserver.fragment.parentFragmentManager,
                    "requestCode"
                )
            }
            String::class -> {
                errorObserver.fragment.loginViewModel.requestUpdateCode()
                errorObserver.fragment.loadingDialog.showNow(
                    errorObserver.fragment.parentFragmentManager,
                    "requestUpdateCode"
                )
            }
            LoginJson::class -> {
            }
            InfoJson::class -> {
                // No loading dialog is shown for this retry.
                errorObserver.fragment.loginViewModel.fetchPrivacyText()
            }
        }
    }

    /**
     * Dismissing the dialog sends nothing again.
     */
    override fun onDismiss() {}
}

/*
 * Splash retry-dialog callbacks: dismissing finishes the whole task, and the button asks the
 * splash view model to fetch again.
 */
package ir.meldemex.govahinameplus.ui.splash

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class RetryDialogListener(val fragment: SplashFrag) : MyDialogListener {
    override fun onDismiss() {
        fragment.activity?.finishAffinity()
    }

    override fun onBtnClicked() {
        fragment.viewModel.fetchData()
    }

}

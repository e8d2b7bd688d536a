/*
 * Dialog listener for info-load errors: the button fetches the info again; dismissing does
 * nothing.
 */
package ir.meldemex.govahinameplus.ui.trafficSings

import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class TrafficCategoryRetryListener(private val categoryFragmentHolder: TrafficCategoryFragment) : MyDialogListener {
    override fun onBtnClicked() {
        categoryFragmentHolder.viewModel.fetchInfo()
    }

    override fun onDismiss() {

    }
}

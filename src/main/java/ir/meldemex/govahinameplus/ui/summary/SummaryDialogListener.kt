/*
 * Error-dialog callbacks for the season list: the button requests the season titles again, and
 * dismissing the dialog leaves the screen by navigating up.
 */
package ir.meldemex.govahinameplus.ui.summary

import androidx.navigation.fragment.findNavController
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class SummaryDialogListener(private val fragment: SummaryFragment): MyDialogListener{
    override fun onBtnClicked() {
        fragment.viewModel.loadSeasonTitles()

    }

    override fun onDismiss() {
        fragment.findNavController().navigateUp()
    }

}

/*
 * Error-dialog callbacks for the level list: the button retries loading levels for the season id
 * the shared view model already holds, and dismissing navigates back.
 */
package ir.meldemex.govahinameplus.ui.summary

import androidx.navigation.fragment.findNavController
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener

class LevelDialogListener(private val fragment: LevelFragment): MyDialogListener{
    override fun onBtnClicked() {
        fragment.viewModel.loadLevels(fragment.viewModel.seasonId)

    }

    override fun onDismiss() {
        fragment.findNavController().navigateUp()
    }

}

/*
 * Handles the two actions of the error dialog shown over the content list: the button either
 * leaves the screen or reloads topics for the current level, depending on the failed result's
 * type, and dismissing always navigates up.
 */
package ir.meldemex.govahinameplus.ui.summary

import androidx.navigation.fragment.findNavController
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import event.ResultEvent

class ContentDialogListener(private val fragment: ContentListFragment, private val response: ResultEvent<*>): MyDialogListener{
    override fun onBtnClicked() {
        if (response.type == Int::class){
            fragment.findNavController().navigateUp()
        }else{
            fragment.viewModel.loadTopics(fragment.viewModel.level)
        }
    }

    override fun onDismiss() {
        if (response.type == Int::class){
            fragment.findNavController().navigateUp()
        }else{
            fragment.findNavController().navigateUp()
        }

    }

}

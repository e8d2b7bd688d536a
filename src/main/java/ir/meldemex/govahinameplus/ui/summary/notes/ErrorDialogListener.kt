package ir.meldemex.govahinameplus.ui.summary.notes

import event.ResultEvent
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import androidx.navigation.fragment.NavHostFragment

// Reacts to the error dialog only when the event's type is not Int
class ErrorDialogListener(private val fragment: NoteFragment,private val result:ResultEvent<*>):MyDialogListener {
    override fun onBtnClicked() {
        // Events whose type is Int are ignored. Any other type makes the button reload the note
        // list.
        if (result.type != Int::class) {
            fragment.viewModel.loadNoteList()
        }
    }

    override fun onDismiss() {
        if (result.type != Int::class) {
            NavHostFragment.findNavController(fragment).navigateUp()
        }
    }

}

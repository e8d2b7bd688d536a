/*
 * Covers the notes section, which the tests open only after marking the phone as paid on the stub.
 * notes opens the section from the home menu and waits for the list to be bound, and contentText
 * reads the note on screen. Tests check the listed titles, moving to the next note, the last-page
 * dialog, bookmarking a note through the menu, and that both the list and a note recover after a
 * server fault.
 */
package ir.meldemex.govahinameplus

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.ui.content.ContentFragment
import ir.meldemex.govahinameplus.ui.summary.notes.NoteFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    private fun notes(phone: String) = run {
        stub.markPaid(phone)
        startHome(phone).get().also { main ->
            main.view<View>(R.id.notes_main_menu).performClick()
            waitUntil { main.currentFragment() is NoteFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
        }
    }

    private fun contentText(main: androidx.fragment.app.FragmentActivity) =
        (main.currentFragment() as? ContentFragment)?.view?.findViewById<AppCompatTextView>(R.id.content_txt)?.text.toString()

    @Test
    fun paidUsersListTheNotes() {
        val main = notes("9124000001")
        assertEquals(listOf("یادداشت کمربند", "یادداشت موبایل"), main.itemTexts(R.id.frag_mode1_rc))
    }

    @Test
    fun aNoteReadsOnToItsNeighbourAndStopsAtTheLast() {
        val main = notes("9124000002")
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { contentText(main).startsWith("بستن کمربند") }
        main.view<AppCompatButton>(R.id.content_btn_next).performClick()
        waitUntil { contentText(main).startsWith("استفاده از تلفن") }
        main.view<AppCompatButton>(R.id.content_btn_next).performClick()
        // Pressing next on the last note shows the last-page dialog instead of moving on.
        assertTrue(main.dialogTexts().contains(main.getString(R.string.error_last_page_msg)))
    }

    @Test
    fun aNoteIsBookmarked() {
        val main = notes("9124000003")
        main.item(R.id.frag_mode1_rc, 1).performClick()
        // Waits for the bookmark item to be in the menu before pressing it.
        waitUntil { main.menuHas(R.id.menu_bookmark) }
        main.pressMenu(R.id.menu_bookmark)
        // The bookmark is checked on the stub's side: this user's summary bookmarks must become
        // exactly [402].
        waitUntil { bookmarkedSummaries("9124000003") == listOf(402) }
    }

    @Test
    fun failedLoadsRetry() {
        stub.markPaid("9124000004")
        val main = startHome("9124000004").get()
        // retriesAfterServerFault takes the action and the condition that shows it succeeded. Here
        // the list must end up holding both notes.
        main.retriesAfterServerFault({ main.view<View>(R.id.notes_main_menu).performClick() }) {
            main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
        main.retriesAfterServerFault({ main.item(R.id.frag_mode1_rc, 0).performClick() }) { contentText(main).startsWith("بستن کمربند") }
    }
}

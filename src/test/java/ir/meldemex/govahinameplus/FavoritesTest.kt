/*
 * Drives the bookmarks screen end to end under Robolectric. Each test logs a phone in and stores
 * its bookmarks through the API service before any screen exists, then opens the home activity and
 * taps the favourites menu. From BookmarkFragment the first row leads to the content list and the
 * second to the signs list. Between the two, the tests return to it by popping the nav back stack
 * to favoriteFragment. Assertions cover the listed titles, paging to the next item, and the
 * no-data dialog when a user has nothing stored.
 */
package ir.meldemex.govahinameplus

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.ui.bookmark.BookmarkFragment
import ir.meldemex.govahinameplus.ui.summary.ContentListFragment
import ir.meldemex.govahinameplus.ui.trafficSings.SignsListFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import params.FormParams

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    /**
     * The bookmarks are added inside runBlocking, so every add call has finished before the home
     * activity starts and its screens load them. The returned value is the started activity,
     * already showing BookmarkFragment.
     */
    private fun favorites(phone: String, summaries: List<Int>, signs: List<Int>) = run {
        loginAs(phone)
        runBlocking {
            summaries.forEach { app.callresult.ApiClient.apiService.addContentBookmark(FormParams().apply { put("id", it) }) }
            signs.forEach { app.callresult.ApiClient.apiService.addTrafficSignBookmark(FormParams().apply { put("id", it) }) }
        }
        startHome(phone).get().also { main ->
            main.view<View>(R.id.favorite_main_menu).performClick()
            waitUntil { main.currentFragment() is BookmarkFragment }
        }
    }

    @Test
    fun eachKindListsOnlyTheUsersBookmarksPaged() {
        val main = favorites("9127000001", listOf(104, 101, 201, 401), listOf(2001))
        assertEquals(listOf(main.getString(R.string.summary), main.getString(R.string.traffic_signs)), main.itemTexts(R.id.frag_mode1_rc))
        main.item(R.id.frag_mode1_rc, 0).performClick()
        // The wait checks the adapter count as well as the fragment, because the fragment can
        // appear before its list has loaded; asserting the texts earlier could see an empty list.
        waitUntil { main.currentFragment() is ContentListFragment && main.view<RecyclerView>(R.id.frag_mode2_rc).adapter!!.itemCount == 4 }
        assertEquals(listOf("توقف", "سرعت مجاز", "چراغ راهنما", "یادداشت کمربند"), main.itemTexts(R.id.frag_mode2_rc))
        main.item(R.id.frag_mode2_rc, 0).performClick()
        // Reads the current fragment's content text afresh on each call, since next replaces what
        // is shown. With no such view, the chain of nulls becomes the string "null", which fails
        // the startsWith checks until content arrives.
        val text = { main.currentFragment()?.view?.findViewById<android.widget.TextView>(R.id.content_txt)?.text.toString() }
        waitUntil { text().startsWith("توقف") }
        main.view<View>(R.id.content_btn_next).performClick()
        waitUntil { text().startsWith("سرعت مجاز") }

        // Popping to favoriteFragment with inclusive false keeps that destination on the stack,
        // which brings the bookmark kinds back.
        main.navController().popBackStack(R.id.favoriteFragment, false)
        waitUntil { main.currentFragment() is BookmarkFragment }
        main.item(R.id.frag_mode1_rc, 1).performClick()
        waitUntil { main.currentFragment() is SignsListFragment && main.view<RecyclerView>(R.id.frag_mode2_rc).adapter!!.itemCount == 1 }
        assertEquals(listOf("1 توقف ممنوع"), main.itemTexts(R.id.frag_mode2_rc))
    }

    @Test
    fun noBookmarksShowsTheEmptyMessage() {
        val main = favorites("9127000002", listOf(), listOf())
        main.item(R.id.frag_mode1_rc, 0).performClick()
        // The no-data dialog is checked straight after the click, with no wait.
        assertTrue(main.dialogTexts().contains(main.getString(R.string.error_noData_msg)))
        main.navController().popBackStack(R.id.favoriteFragment, false)
        // Open dialogs are dismissed after the back-stack pop, before waiting for BookmarkFragment
        // and tapping the second kind.
        main.dialogs().forEach { it.dismissAllowingStateLoss() }
        waitUntil { main.currentFragment() is BookmarkFragment }
        main.item(R.id.frag_mode1_rc, 1).performClick()
        assertTrue(main.dialogTexts().contains(main.getString(R.string.error_noData_msg)))
    }
}

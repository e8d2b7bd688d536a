/*
 * Drives the summary section of MainActivity under Robolectric against BackendStub. Each test logs
 * in with its own phone number through startHome, clicks through seasons, levels and topic lists,
 * and checks what the lists, content pages, toolbar menu and dialogs show. Every answer arrives
 * later, so each click is followed by waitUntil on the current fragment or the list before the
 * next step. topicsOfSeasonOne leads most tests to season one's first topic list, and the fault
 * tests queue a 500 through retriesAfterServerFault.
 */
package ir.meldemex.govahinameplus

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ir.meldemex.govahinameplus.ui.content.ContentFragment
import ir.meldemex.govahinameplus.ui.search.SearchFragment
import ir.meldemex.govahinameplus.ui.summary.ContentListFragment
import ir.meldemex.govahinameplus.ui.summary.LevelFragment
import ir.meldemex.govahinameplus.ui.summary.SummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.view.inputmethod.EditorInfo

@RunWith(RobolectricTestRunner::class)
class SummaryTest {
    /**
     * Season rows and level rows share the frag_mode1_rc id, and view() searches whatever fragment
     * is current. Each click therefore waits for the fragment to change first, or item() would
     * find a row of the old list.
     */
    private fun topicsOfSeasonOne(phone: String) = startHome(phone).get().also { main ->
        main.view<View>(R.id.summary_main_menu).performClick()
        waitUntil { main.currentFragment() is SummaryFragment }
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.currentFragment() is LevelFragment }
        main.item(R.id.frag_mode1_rc, 0).findViewById<View>(R.id.rc_item_5_btn).performClick()
        // Waiting for all four rows, not only the fragment, means the list's second page has
        // arrived before a test reads positions or texts.
        waitUntil { main.currentFragment() is ContentListFragment && main.view<RecyclerView>(R.id.frag_mode2_rc).adapter!!.itemCount == 4 }
    }

    @Test
    fun seasonsAreTitledSeasonDashTitle() {
        val main = startHome("9123000001").get()
        main.view<View>(R.id.summary_main_menu).performClick()
        waitUntil { main.currentFragment() is SummaryFragment }
        // itemTexts joins each row's visible texts with a space, so each expected string is one
        // whole row, in the order the seasons arrive.
        assertEquals(listOf("فصل اول - قوانین", "فصل دوم - علائم"), main.itemTexts(R.id.frag_mode1_rc))
    }

    @Test
    fun lockedLevelGoesToPurchaseWhenUnpaid() {
        val main = startHome("9123000002").get()
        main.view<View>(R.id.summary_main_menu).performClick()
        waitUntil { main.currentFragment() is SummaryFragment }
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.currentFragment() is LevelFragment }
        main.item(R.id.frag_mode1_rc, 1).findViewById<View>(R.id.rc_item_5_btn).performClick()
        waitUntil { main.navController().currentDestination!!.id == R.id.purchaseFragment }
    }

    @Test
    fun topicsPageAsTheListReachesItsEnd() {
        // Three topics a page: the end of the first page is in view, so the second one follows.
        val main = topicsOfSeasonOne("9123000003")
        assertEquals(listOf("سرعت مجاز", "حق تقدم", "سبقت", "توقف"), main.itemTexts(R.id.frag_mode2_rc))
    }

    @Test
    fun contentPagesWalkToTheirNeighboursAndStopAtTheEnds() {
        val main = topicsOfSeasonOne("9123000004")
        main.item(R.id.frag_mode2_rc, 0).performClick()
        // The fragment appears before its text does, because BackendStub delays every answer by 50
        // ms, so the wait also needs content_txt filled.
        waitUntil { main.currentFragment() is ContentFragment && main.view<AppCompatTextView>(R.id.content_txt).text.isNotEmpty() }
        assertEquals("سرعت مجاز در شهر ۵۰ کیلومتر است.", main.view<AppCompatTextView>(R.id.content_txt).text.toString())
        assertEquals(2, main.view<ViewPager2>(R.id.content_viewPager).adapter!!.itemCount)
        // BackendStub sends page_number as the topic's index in its list plus one, so the first
        // topic (index 0) reads as page 1.
        assertEquals(main.getString(R.string.content_page, 1), main.view<AppCompatTextView>(R.id.content_page_number_txt).text.toString())
        main.view<AppCompatButton>(R.id.content_btn_next).performClick()
        waitUntil { main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("در تقاطع") }
        assertEquals(View.GONE, main.view<ViewPager2>(R.id.content_viewPager).visibility)
        main.view<AppCompatButton>(R.id.content_btn_previous).performClick()
        waitUntil { main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("سرعت مجاز") }
        // On the first topic BackendStub sends a null previous_id, because index 0 has nothing
        // before it. Previous therefore shows the last-page error dialog instead of loading a
        // page.
        main.view<AppCompatButton>(R.id.content_btn_previous).performClick()
        assertTrue(main.dialogTexts().contains(main.getString(R.string.error_last_page_msg)))
    }

    @Test
    fun bookmarkFlipsAtOnceAndIsStored() {
        val main = topicsOfSeasonOne("9123000005")
        main.item(R.id.frag_mode2_rc, 1).performClick()
        waitUntil { main.currentFragment() is ContentFragment && main.menuHas(R.id.menu_bookmark) }
        main.pressMenu(R.id.menu_bookmark)
        // This is checked without a wait, because the menu flips before the delayed answer. The
        // next line then waits until BackendStub has actually stored id 102.
        assertTrue(main.menuHas(R.id.menu_bookmark_off))
        waitUntil { bookmarkedSummaries("9123000005") == listOf(102) }
        main.pressMenu(R.id.menu_bookmark_off)
        waitUntil { bookmarkedSummaries("9123000005").isEmpty() }
        assertTrue(main.menuHas(R.id.menu_bookmark))
    }

    @Test
    fun searchInASeasonOpensItsResultInSearchOrder() {
        val main = topicsOfSeasonOne("9123000006")
        main.pressMenu(R.id.menu_search_icon)
        waitUntil { main.currentFragment() is SearchFragment }
        assertEquals("قوانین", main.view<android.widget.TextView>(R.id.search_filter_here_rb).text.toString().trim())
        main.view<AppCompatEditText>(R.id.search_et).setText("ممنوع")
        main.view<AppCompatEditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { main.view<RecyclerView>(R.id.search_rc).adapter!!.itemCount == 2 }
        assertEquals(listOf("سبقت", "توقف"), main.itemTexts(R.id.search_rc))
        main.item(R.id.search_rc, 0).performClick()
        waitUntil { main.currentFragment() is ContentFragment && main.view<AppCompatTextView>(R.id.content_txt).text.isNotEmpty() }
        // When a topic is opened from search, its neighbours come from the search results, so next
        // goes from سبقت to توقف.
        main.view<AppCompatButton>(R.id.content_btn_next).performClick()
        waitUntil { main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("توقف") }

        main.navController().popBackStack(R.id.contentListFragment, false)
        waitUntil { main.currentFragment() is ContentListFragment }
        // The same سبقت topic, opened from the topic list, takes its neighbours from that list.
        // Previous now reaches حق تقدم, whose text begins در تقاطع; in the search list it had no
        // previous topic.
        main.item(R.id.frag_mode2_rc, 2).performClick()
        waitUntil { main.currentFragment() is ContentFragment && main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("سبقت") }
        main.view<AppCompatButton>(R.id.content_btn_previous).performClick()
        waitUntil { main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("در تقاطع") }
    }

    @Test
    fun aNewSearchPagesAgainAfterTheLastOneEnded() {
        val main = topicsOfSeasonOne("9123000009")
        main.pressMenu(R.id.menu_search_icon)
        waitUntil { main.currentFragment() is SearchFragment }
        // The first query finds 2 results, one page, so paging ends. The second finds 5, and
        // last_page is (5 + 3 - 1) / 3 = 2, so its fourth and fifth rows come only if paging
        // starts over.
        for ((query, found) in listOf("ممنوع" to 2, "است" to 5)) {
            main.view<AppCompatEditText>(R.id.search_et).setText(query)
            main.view<AppCompatEditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            waitUntil { main.itemTexts(R.id.search_rc).size == found }
        }
    }

    @Test
    fun contentErrorRetriesThenGoesBack() {
        val main = topicsOfSeasonOne("9123000007")
        main.retriesAfterServerFault({ main.item(R.id.frag_mode2_rc, 0).performClick() }) {
            main.view<AppCompatTextView>(R.id.content_txt).text.startsWith("سرعت مجاز")
        }
    }

    @Test
    fun failedSeasonsAndLevelsRetry() {
        val main = startHome("9123000008").get()
        // The adapter may not exist while the request is failing, hence the safe call; both
        // seasons must appear after the retry.
        main.retriesAfterServerFault({ main.view<View>(R.id.summary_main_menu).performClick() }) {
            main.currentFragment() is SummaryFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
        main.retriesAfterServerFault({ main.item(R.id.frag_mode1_rc, 0).performClick() }) {
            main.currentFragment() is LevelFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
    }
}

/**
 * Blocks while it reads page 1 of the logged-in user's content bookmarks, so it can run inside a
 * waitUntil condition. Any answer other than Success fails the cast.
 */
fun bookmarkedSummaries(phone: String): List<Int> = kotlinx.coroutines.runBlocking {
    (app.callresult.ApiClient.apiService.getContentBookmarks(1) as app.callresult.ApiResult.Success).data!!.dataList.map { it.id }
}

/*
 * Tests the public information section reached from the home menu: its slider and category rows, a
 * category page, search, and retry on failure. infoHome opens the section and waits until the
 * slider has an adapter. rows returns the category rows, and html returns the HTML the content
 * WebView last loaded, or an empty string. Posts are checked through the HTML handed to the
 * WebView, as recorded by its Robolectric shadow, and next moves on to the following post.
 */
package ir.meldemex.govahinameplus

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ir.meldemex.govahinameplus.ui.content.ContentFragment
import ir.meldemex.govahinameplus.ui.publicInfo.InfoCategoryFragment
import ir.meldemex.govahinameplus.ui.publicInfo.InfoFragment
import ir.meldemex.govahinameplus.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PublicInfoTest {
    private fun infoHome(phone: String) = startHome(phone).get().also { main ->
        main.view<View>(R.id.info_main_menu).performClick()
        waitUntil { main.currentFragment() is InfoFragment && main.view<ViewPager2>(R.id.info_viewPager).adapter != null }
    }

    private fun rows(main: androidx.fragment.app.FragmentActivity) =
        main.view<androidx.appcompat.widget.LinearLayoutCompat>(R.id.info_linearLayCompat).let { lay -> (1 until lay.childCount).map { lay.getChildAt(it) } }

    private fun html(main: androidx.fragment.app.FragmentActivity) = (main.currentFragment() as? ContentFragment)?.view
        ?.findViewById<WebView>(R.id.content_webview)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }.orEmpty()

    @Test
    fun homeShowsSlidesAndRowsAndASlideOpensItsSharableHtml() {
        val main = infoHome("9128000001")
        assertEquals(2, main.view<ViewPager2>(R.id.info_viewPager).adapter!!.itemCount)
        assertEquals(listOf("بیمه", "جریمه‌ها"), rows(main).map { it.findViewById<AppCompatTextView>(R.id.info_rc_info_title).text.toString() })
        assertEquals(4, rows(main)[0].findViewById<RecyclerView>(R.id.info_rc_rc).adapter!!.itemCount)

        val pager = main.view<ViewPager2>(R.id.info_viewPager)
        // ViewPager2 holds its pages in an inner RecyclerView, which binds no view holders until
        // it is measured and laid out. The pager is therefore given an explicit 1080 by 500 size
        // before the first slide is looked up and clicked.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 500)
        ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView).performClick()
        waitUntil { html(main).contains("بیمه شخص ثالث اجباری است") }
        // The HTML refers to the app's font file by name.
        assertTrue(html(main).contains("IRAN_SansMobile(FaNum).ttf"))
        main.pressMenu(R.id.menu_share_link)
        val chooser = shadowOf(main).nextStartedActivity
        // Sharing starts a chooser whose wrapped intent carries the post link as EXTRA_TEXT.
        assertEquals("https://example.com/posts/301", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aCategoryPagePagesAndATileOpensItsPost() {
        val main = infoHome("9128000002")
        // Tapping a row's title area opens its category page.
        rows(main)[0].findViewById<View>(R.id.info_rc_title_lay).performClick()
        waitUntil { main.currentFragment() is InfoCategoryFragment && main.view<RecyclerView>(R.id.infoCategory_rc).adapter!!.itemCount == 4 }
        assertEquals(listOf("بیمه شخص ثالث", "بیمه بدنه", "تمدید بیمه", "خسارت"), main.itemTexts(R.id.infoCategory_rc))
        main.item(R.id.infoCategory_rc, 1).performClick()
        waitUntil { html(main).contains("بیمه بدنه اختیاری است") }
        // Next from the second tile opens the post of the tile after it.
        main.view<View>(R.id.content_btn_next).performClick()
        waitUntil { html(main).contains("بیمه را سالانه تمدید کنید") }
    }

    @Test
    fun searchListsMatchesOrTheEmptyView() {
        val main = infoHome("9128000003")
        main.pressMenu(R.id.menu_search_icon)
        waitUntil { main.currentFragment() is SearchFragment }
        // The view search_rg is hidden on this search screen.
        assertEquals(View.GONE, main.view<View>(R.id.search_rg).visibility)
        val search = { query: String ->
            main.view<AppCompatEditText>(R.id.search_et).setText(query)
            main.view<AppCompatEditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        // A query with no match shows the empty layout. A query with three matches fills the list
        // and sets the empty layout to INVISIBLE, not GONE.
        search("ناموجود")
        waitUntil { main.view<View>(R.id.search_empty_lay).visibility == View.VISIBLE }
        search("بیمه")
        waitUntil { main.view<RecyclerView>(R.id.search_rc).adapter!!.itemCount == 3 }
        assertEquals(View.INVISIBLE, main.view<View>(R.id.search_empty_lay).visibility)
        main.item(R.id.search_rc, 2).performClick()
        waitUntil { html(main).contains("بیمه را سالانه تمدید کنید") }
    }

    @Test
    fun failedHomeRetries() {
        val main = startHome("9128000004").get()
        main.retriesAfterServerFault({ main.view<View>(R.id.info_main_menu).performClick() }) {
            // Success means the info screen showing both category rows.
            main.currentFragment() is InfoFragment && rows(main).size == 2
        }
    }
}

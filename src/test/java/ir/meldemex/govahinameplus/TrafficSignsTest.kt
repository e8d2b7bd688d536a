/*
 * Drives the traffic-signs section under Robolectric against BackendStub. categories() opens the
 * category list and waits for its two rows, and signsOfFirstCategory() goes on into the first
 * category's four signs. The tests check titles, the info dialog, picture loading, bookmark icons
 * and retries after a queued server fault. Bookmark state is read both from each row's icon
 * drawable and from BackendStub through bookmarkedSigns.
 */
package ir.meldemex.govahinameplus

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.ui.trafficSings.SignsListFragment
import ir.meldemex.govahinameplus.ui.trafficSings.TrafficCategoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TrafficSignsTest {
    private fun categories(phone: String) = startHome(phone).get().also { main ->
        main.view<View>(R.id.signs_main_menu).performClick()
        waitUntil { main.currentFragment() is TrafficCategoryFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2 }
    }

    private fun signsOfFirstCategory(phone: String) = categories(phone).also { main ->
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.currentFragment() is SignsListFragment && main.view<RecyclerView>(R.id.frag_mode2_rc).adapter?.itemCount == 4 }
    }

    /**
     * Robolectric's shadow reports the resource id a drawable was created from, so icons can be
     * compared with R.drawable ids.
     */
    private fun bookmarkIcon(main: androidx.fragment.app.FragmentActivity, position: Int) =
        shadowOf(main.item(R.id.frag_mode2_rc, position).findViewById<ImageView>(R.id.rc_item_3_bookmark_imv).drawable).createdFromResId

    @Test
    fun categoriesAndTheInfoDialog() {
        val main = categories("9126000001")
        assertEquals(listOf("اخطاری", "انتظامی"), main.itemTexts(R.id.frag_mode1_rc))
        main.pressMenu(R.id.menu_info_icon)
        assertTrue(main.dialogTexts().any { it.startsWith("علائم راهنمایی در سه دسته") })
    }

    @Test
    fun signsOfACategoryPageToTheEndUnderItsTitle() {
        val main = signsOfFirstCategory("9126000002")
        // Each row's number and title are separate visible texts, joined with a space by
        // itemTexts.
        assertEquals(listOf("1 پیچ خطرناک", "2 گذرگاه عابر", "3 دست‌انداز", "4 ریزش کوه"), main.itemTexts(R.id.frag_mode2_rc))
        assertTrue(main.window.decorView.texts().contains("اخطاری"))
        // BackendStub answers every /images/ path with the same picture, so the wait ends once the
        // first row's image is anything other than the error drawable.
        waitUntil { main.item(R.id.frag_mode2_rc, 0).findViewById<ImageView>(R.id.rc_item_3_imv).drawable?.let { shadowOf(it).createdFromResId != R.drawable.ic_loading_error } == true }
    }

    @Test
    fun bookmarkFlipsAtOnceAndBackWhenTheCallFails() {
        val main = signsOfFirstCategory("9126000003")
        main.item(R.id.frag_mode2_rc, 0).findViewById<View>(R.id.rc_item_3_bookmark_imv).performClick()
        // This is checked with no wait: the icon fills before the bookmark request has been
        // answered.
        assertEquals(R.drawable.ic_bookmark_filled, bookmarkIcon(main, 0))
        waitUntil { bookmarkedSigns() == listOf(1001) }

        // The fault is tied to this user, so only a request carrying this user's token or
        // phone_number uses it up; here that request is the second row's bookmark call.
        stub.failNext(500, loggedInPhone)
        main.item(R.id.frag_mode2_rc, 1).findViewById<View>(R.id.rc_item_3_bookmark_imv).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.networkError_msg) }
        // After the failed call the icon is back to unfilled, and BackendStub still holds only the
        // first sign.
        assertEquals(R.drawable.ic_bookmark, bookmarkIcon(main, 1))
        assertEquals(listOf(1001), bookmarkedSigns())
    }

    @Test
    fun failedListsRetry() {
        val main = startHome("9126000004").get()
        main.retriesAfterServerFault({ main.view<View>(R.id.signs_main_menu).performClick() }) {
            main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
        main.retriesAfterServerFault({ main.item(R.id.frag_mode1_rc, 1).performClick() }) {
            main.currentFragment() is SignsListFragment && main.view<RecyclerView>(R.id.frag_mode2_rc).adapter?.itemCount == 1
        }
    }
}

fun bookmarkedSigns(): List<Int> = kotlinx.coroutines.runBlocking {
    (app.callresult.ApiClient.apiService.getTrafficSignBookmarks(1) as app.callresult.ApiResult.Success).data!!.dataList.map { it.id }
}

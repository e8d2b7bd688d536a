/*
 * Tests the premium purchase screen opened from the home menu. purchase starts the home activity,
 * can arm the stub to fail the next request with 500, and opens PurchaseFragment. offerShown
 * treats the offer as loaded once the numbers text is filled and no dialog is left open. Tests
 * check the offer texts and colour, that the purchase button opens a payment page through an
 * ACTION_VIEW intent, that FAQ rows toggle their answers, and the error dialog and retries.
 */
package ir.meldemex.govahinameplus

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ir.meldemex.govahinameplus.ui.premium.PurchaseFragment
import ir.meldemex.govahinameplus.ui.premium.QAFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private fun purchase(phone: String, failFirst: Boolean = false) = startHome(phone).get().also { main ->
        if (failFirst) stub.failNext(500, loggedInPhone)
        main.pressMenu(R.id.menu_premium)
        waitUntil { main.currentFragment() is PurchaseFragment }
    }

    private fun offerShown(main: FragmentActivity) =
        main.view<AppCompatTextView>(R.id.purchase_msg_numbers).text.isNotEmpty() && main.dialogs().isEmpty()

    @Test
    fun theOfferIsShownAndItsLoadingCloses() {
        val main = purchase("9130000001")
        waitUntil { offerShown(main) }
        // The number message is built from three values as the stub sends them and compared as the
        // full string.
        assertEquals(main.getString(R.string.premium_purchase_number_msg, "50000", "0", "50000"), main.view<AppCompatTextView>(R.id.purchase_msg_numbers).text.toString())
        assertEquals(main.getString(R.string.premium_purchase_text_msg, "نسخه کامل"), main.view<AppCompatTextView>(R.id.purchase_msg_text).text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.verify), main.view<AppCompatTextView>(R.id.purchase_off_msg).currentTextColor)
    }

    @Test
    fun thePurchaseButtonOpensThePaymentPage() {
        val main = purchase("9130000002")
        waitUntil { offerShown(main) }
        main.view<View>(R.id.purchase_purchase_btn).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val payment = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payment.action)
        assertTrue(payment.data.toString().startsWith(stub.baseUrl.removeSuffix("api/") + "pay/"))
        // After the page opens, the purchase event must be back to null and no dialog left open.
        waitUntil { (main.currentFragment() as PurchaseFragment).viewModel.purchaseEvent.value == null && main.dialogs().isEmpty() }
    }

    @Test
    fun faqRowsExpandAndCollapse() {
        val main = purchase("9130000003")
        waitUntil { offerShown(main) }
        main.view<View>(R.id.purchase_qa_btn).performClick()
        waitUntil { main.currentFragment() is QAFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter != null }
        // Answers start hidden; each tap on the row toggles its answer between GONE and VISIBLE.
        assertEquals(View.GONE, main.item(R.id.frag_mode1_rc, 0).findViewById<View>(R.id.rc_item_6_msg).visibility)
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.item(R.id.frag_mode1_rc, 0).findViewById<View>(R.id.rc_item_6_msg).visibility == View.VISIBLE }
        main.item(R.id.frag_mode1_rc, 0).performClick()
        waitUntil { main.item(R.id.frag_mode1_rc, 0).findViewById<View>(R.id.rc_item_6_msg).visibility == View.GONE }
    }

    @Test
    fun failedPaymentAndFaqRetry() {
        val offerFailed = purchase("9130000004", failFirst = true)
        // The failed offer load shows the 500 message together with an OK button.
        assertTrue(offerFailed.dialogTexts().containsAll(listOf(offerFailed.getString(R.string.error_500_msg), offerFailed.getString(R.string.ok_txt))))

        val main = purchase("9130000005")
        waitUntil { offerShown(main) }
        // The first retry must end in an ACTION_VIEW launch for payment; the second must reach the
        // FAQ page with its two rows.
        main.retriesAfterServerFault({ main.view<View>(R.id.purchase_purchase_btn).performClick() }) {
            shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW
        }
        main.retriesAfterServerFault({ main.view<View>(R.id.purchase_qa_btn).performClick() }) {
            main.currentFragment() is QAFragment && main.view<RecyclerView>(R.id.frag_mode1_rc).adapter?.itemCount == 2
        }
    }
}

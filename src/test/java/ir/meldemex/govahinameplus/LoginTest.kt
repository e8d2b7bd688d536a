/*
 * Exercises the login activity under Robolectric against a stub server, which records each code it
 * sends and can be told the next code or the next failure. openLogin must run first in every test.
 * It builds the activity, clicks through the intro and waits for the login fragment. After that,
 * activity and fragment read the live instances. requestCode fills the phone page, typeCode fills
 * the code page, and codePageShown reports which page the flipper shows. Tests cover input checks,
 * right and wrong codes, the resend countdown, the privacy dialog, SMS consent, server errors and
 * the support link.
 */
package ir.meldemex.govahinameplus

import android.app.Activity
import android.content.Intent
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import ir.meldemex.govahinameplus.tools.SP_TOKEN
import ir.meldemex.govahinameplus.tools.SP_login
import ir.meldemex.govahinameplus.tools.getPrefs
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.login.LoginFrag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Kept so a test can recreate the activity. activity and fragment re-read it on each access,
     * so they follow the new instance after a recreate.
     */
    private lateinit var login: ActivityController<LoginActivity>
    private val activity get() = login.get()
    private val fragment get() = activity.currentFragment() as LoginFrag

    /** Goes through the intro to the phone page. */
    private fun openLogin() {
        // Reading stub here makes it initialise before the activity is built.
        stub
        login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitUntil { activity.currentFragment() != null }
        // Five presses of the intro button reach the login fragment. The empty wait between
        // presses lets queued work run before the next press.
        repeat(5) { activity.view<AppCompatButton>(R.id.intro_btn).performClick(); waitUntil { true } }
        waitUntil { activity.currentFragment() is LoginFrag }
    }

    private fun requestCode(phone: String) {
        activity.view<AppCompatCheckBox>(R.id.login_1_privacy_chb).isChecked = true
        activity.view<AppCompatEditText>(R.id.login_1_et).setText(phone)
        activity.view<AppCompatButton>(R.id.login_1_btn).performClick()
    }

    /**
     * Child 1 of the flipper is the code page.
     */
    private fun codePageShown() = activity.view<ViewFlipper>(R.id.login_flipper).displayedChild == 1

    /** Types the code digit by digit into the pin field. */
    private fun typeCode(code: String) {
        val field = activity.view<AppCompatEditText>(R.id.login_2_et)
        // Each insert lands at the cursor, which then sits after it, so the digits arrive in order
        // as if typed.
        field.setSelection(0)
        code.forEach { field.text!!.insert(field.selectionStart, it.toString()) }
    }

    @Test
    fun phoneNumberRequestsACodeAndOpensTheCountdown() {
        openLogin()
        activity.view<AppCompatEditText>(R.id.login_1_et).setText("9122000001")
        // The send button stays disabled until the privacy box is checked, even with a phone
        // number entered.
        assertFalse(activity.view<AppCompatButton>(R.id.login_1_btn).isEnabled)
        activity.view<AppCompatCheckBox>(R.id.login_1_privacy_chb).isChecked = true
        assertTrue(activity.view<AppCompatButton>(R.id.login_1_btn).isEnabled)
        activity.view<AppCompatButton>(R.id.login_1_btn).performClick()
        waitUntil { codePageShown() }
        // The code page repeats the number prefixed with 98, with the plus sign trailing it in the
        // text.
        assertTrue(activity.view<AppCompatTextView>(R.id.login_2_txt).text.contains("989122000001+"))
        assertTrue(stub.sentCode("9122000001") != null)
        // The countdown has started once the timer text ends in 0:59.
        waitUntil { activity.view<AppCompatTextView>(R.id.login_2_timer_txt).text.endsWith("0:59") }
    }

    @Test
    fun numbersNotStartingWithNineShowTheirErrors() {
        openLogin()
        // A number with a leading 0 and one starting with another digit each get their own error
        // dialog, and the code page never opens.
        requestCode("0912200000")
        assertTrue(activity.dialogTexts().contains(activity.getString(R.string.login1_error_0_msg)))
        activity.pressDialogButton()
        requestCode("8122000000")
        assertTrue(activity.dialogTexts().contains(activity.getString(R.string.login1_error_9_msg)))
        assertFalse(codePageShown())
        // A rotation rebuilds the activity; the open dialog, its content lost, is closed.
        login.recreate()
        waitUntil { activity.currentFragment() is LoginFrag && activity.dialogs().isEmpty() }
    }

    @Test
    fun theSentCodeLogsInAndAWrongOneIsRefused() {
        openLogin()
        stub.nextCode = "0715"
        requestCode("9122000002")
        waitUntil { codePageShown() }
        val code = stub.sentCode("9122000002")!!
        // Builds a four-digit wrong code. For 0715: 715 % 9000 + 1000 + 1 = 1716. If the result
        // ever matched the code, 1000 is used instead.
        typeCode(((code.toInt() % 9000) + 1000 + 1).toString().takeLast(4).let { if (it == code) "1000" else it })
        // Four digits are enough to enable the confirm button, whether or not they are right.
        assertTrue(activity.view<AppCompatButton>(R.id.login_2_btn).isEnabled)
        activity.view<AppCompatButton>(R.id.login_2_btn).performClick()
        assertTrue(activity.dialogTexts().contains(activity.getString(R.string.wrong_code_msg)))
        activity.pressDialogButton()

        activity.view<AppCompatEditText>(R.id.login_2_et).setText("____")
        typeCode(code)
        activity.view<AppCompatButton>(R.id.login_2_btn).performClick()
        // A correct code finishes the login activity, stores the login flag and a token in prefs,
        // and starts MainActivity.
        waitUntil { activity.isFinishing }
        assertTrue(getPrefs().getBoolean(SP_login, false))
        assertTrue(getPrefs().getString(SP_TOKEN, null) != null)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun resendWaitsForTheCountdownThenSendsANewCode() {
        openLogin()
        requestCode("9122000003")
        waitUntil { codePageShown() }
        activity.view<AppCompatTextView>(R.id.login_2_timer_txt).performClick()
        assertEquals(activity.getString(R.string.login2_time_remain_msg), ShadowToast.getTextOfLatestToast())
        // Advancing the main looper by 61 seconds runs the whole 60-second countdown out, so
        // secondsLeft drops below zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertTrue(fragment.secondsLeft < 0)
        // The first code is kept to show that the resend produced a different one.
        val first = stub.sentCode("9122000003")
        activity.view<AppCompatTextView>(R.id.login_2_timer_txt).performClick()
        assertTrue(activity.dialogTexts().contains(activity.getString(R.string.resend_code_msg)))
        assertNotEquals(first, stub.sentCode("9122000003"))
        // A resend restarts the countdown at 60.
        assertEquals(60, fragment.secondsLeft)
    }

    @Test
    fun privacyTextOpensInTheLongTextDialog() {
        openLogin()
        activity.view<AppCompatTextView>(R.id.login_1_privacy_txt).performClick()
        // The privacy text opens in a dialog whose text begins with the expected opening words.
        assertTrue(activity.dialogTexts().any { it.startsWith("حریم خصوصی") })
    }

    @Test
    fun smsConsentFillsAndSubmitsTheCodeOrAsksForManualEntry() {
        openLogin()
        stub.nextCode = "0593"
        requestCode("9122000004")
        waitUntil { codePageShown() }
        // A successful retrieval that carries a consent intent, which the fragment is expected to
        // start for a result.
        val retrieved = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent"))
        // Only a sender holding Play services' permission is heard.
        activity.sendBroadcast(retrieved)
        // Lets the broadcast sent without the permission be processed, so the null check that
        // follows is meaningful.
        waitUntil { true }
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult())
        activity.sendBroadcast(retrieved, SmsRetriever.SEND_PERMISSION)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals("consent", shadowOf(activity).nextStartedActivityForResult.intent.action)

        // A result for request code 2020 with RESULT_CANCELED makes the fragment ask the user to
        // type the code.
        fragment.onActivityResult(2020, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.login_sms_manually), ShadowToast.getTextOfLatestToast())

        // A returned message containing the sent code is read and submitted without any typing,
        // which completes the login.
        fragment.onActivityResult(2020, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "کد ورود: ${stub.sentCode("9122000004")}"))
        waitUntil { activity.isFinishing }
        assertTrue(getPrefs().getBoolean(SP_login, false))
    }

    @Test
    fun supportMailAndErrorRetry() {
        openLogin()
        // The next request for this phone answers 500, so the first send shows the 500 error
        // dialog. Pressing its button sends again, which succeeds and opens the code page.
        stub.failNext(500, "9122000005")
        requestCode("9122000005")
        assertTrue(activity.dialogTexts().contains(activity.getString(R.string.error_500_msg)))
        activity.pressDialogButton()
        waitUntil { codePageShown() }
        activity.view<AppCompatTextView>(R.id.login_2_support_txt).performClick()
        // The support text launches a chooser rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }
}

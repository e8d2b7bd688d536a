/*
 * Robolectric tests for app start-up, driven through MainActivity. They cover the logged-out
 * splash path, the logged-in home, splash failures, the home cards and the back key, and payment
 * deep links. The tests steer outcomes for a given phone through stub.failNext and stub.markPaid.
 */
package ir.meldemex.govahinameplus

import android.content.Intent
import android.net.Uri
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.cardview.widget.CardView
import ir.meldemex.govahinameplus.tools.SP_TOKEN
import ir.meldemex.govahinameplus.tools.SP_TOKEN_TYPE
import ir.meldemex.govahinameplus.tools.SP_login
import ir.meldemex.govahinameplus.tools.setPrefs
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.home.HomeFragment
import ir.meldemex.govahinameplus.ui.intro.IntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Runs MainActivity through Robolectric's setup, which creates, starts and resumes it. The
     * default intent is a plain ACTION_MAIN launch.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test
    fun loggedOutStartGoesThroughSplashToTheIntro() {
        val main = launch()
        // A logged-out start ends MainActivity and hands over to LoginActivity, whose intro then
        // shows the first page's title.
        waitUntil { main.get().isFinishing }
        // Start-up must also have planted a Timber DebugTree and pointed CoreHelper's context
        // getter at the application.
        assertTrue(timber.log.Timber.forest().any { it is timber.log.Timber.DebugTree })
        assertTrue(ir.meldemex.govahinameplus.tools.CoreHelper.contextGetter() === main.get().application)
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        // The recorded intent is replayed into a real LoginActivity to follow the hand-over.
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup()
        waitUntil { login.get().currentFragment() is IntroFragment }
        assertTrue(login.get().window.decorView.texts().contains(login.get().getString(R.string.intro_1_title)))
    }

    @Test
    fun loggedInStartLoadsHomeAsTheNewStart() {
        val main = startHome("9121000001")
        // A logged-in start makes homeFragment the graph's start destination, and the toolbar
        // shows app_name_fa.
        assertEquals(R.id.homeFragment, main.get().navController().graph.startDestination)
        val title = main.get().findViewById<TextSwitcher>(R.id.toolbar_title).currentView as TextView
        assertEquals(main.get().getString(R.string.app_name_fa), title.text.toString())
    }

    @Test
    fun splashErrorsSendToLoginMailOrRetry() {
        // The bare reference only evaluates stub, before the stale login is written to
        // preferences.
        stub
        // A stored login with token "stale" must end in the error_401_msg toast and a move to
        // LoginActivity.
        setPrefs().putBoolean(SP_login, true).putString(SP_TOKEN, "stale").putString(SP_TOKEN_TYPE, "Bearer").commit()
        val stale = launch()
        waitUntil { stale.get().isFinishing }
        assertEquals(stale.get().getString(R.string.error_401_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(stale.get()).nextStartedActivity.component!!.className)

        loginAs("9121000002")
        // A 403 on the splash call offers a send_msg dialog; its button starts a chooser and
        // finishes the activity.
        stub.failNext(403, loggedInPhone)
        val client = launch()
        assertTrue(client.get().dialogTexts().contains(client.get().getString(R.string.send_msg)))
        client.get().pressDialogButton()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(client.get()).nextStartedActivity.action)
        assertTrue(client.get().isFinishing)

        // A 504 shows the error_500_title dialog, and its button leads on to HomeFragment.
        stub.failNext(504, loggedInPhone)
        val server = launch()
        assertTrue(server.get().dialogTexts().contains(server.get().getString(R.string.error_500_title)))
        server.get().pressDialogButton()
        waitUntil { server.get().currentFragment() is HomeFragment }
    }

    @Test
    fun homeCardsOpenTheirSectionsAndLockedNotesGoToPurchase() {
        val main = startHome("9121000003")
        val nav = main.get().navController()
        // Each home card is paired with the destination its click must reach; notes and the main
        // image both lead to purchase.
        val cards = mapOf(R.id.exam_main_menu to R.id.examFragment, R.id.classified_exam_main_menu to R.id.classifiedExamFragment,
            R.id.summary_main_menu to R.id.summaryFragment, R.id.signs_main_menu to R.id.trafficSignsFragment,
            R.id.favorite_main_menu to R.id.favoriteFragment, R.id.about_main_menu to R.id.aboutFragment,
            R.id.inquiry_main_menu to R.id.inqueryFragment, R.id.info_main_menu to R.id.infoFragment,
            R.id.notes_main_menu to R.id.purchaseFragment, R.id.main_img to R.id.purchaseFragment)
        for ((card, destination) in cards) {
            main.get().view<android.view.View>(card).performClick()
            waitUntil { nav.currentDestination!!.id == destination }
            // Pops back to home and dismisses any dialog fragments left open before the next card
            // is clicked.
            nav.popBackStack()
            waitUntil { main.get().currentFragment() is HomeFragment }
            main.get().dialogs().forEach { it.dismissAllowingStateLoss() }
        }
        // The first back press only shows the exit_app_twice toast; the second finishes the
        // activity.
        main.get().onBackPressed()
        assertEquals(main.get().getString(R.string.exit_app_twice), ShadowToast.getTextOfLatestToast())
        assertFalse(main.get().isFinishing)
        main.get().onBackPressed()
        assertTrue(main.get().isFinishing)
    }

    @Test
    fun paymentResultShowsErrorUnlessPaid() {
        startHome("9121000004")
        // status=1 alone is not enough. Until stub.markPaid runs for this phone, both status=1 and
        // status=0 show premium_purchase_error; after it, status=1 shows premium_purchase_success.
        val unpaid = launch(Intent(Intent.ACTION_VIEW, Uri.parse("govahinameplus://payment?status=1")))
        assertTrue(unpaid.get().dialogTexts().contains(unpaid.get().getString(R.string.premium_purchase_error)))
        val failed = launch(Intent(Intent.ACTION_VIEW, Uri.parse("govahinameplus://payment?status=0")))
        assertTrue(failed.get().dialogTexts().contains(failed.get().getString(R.string.premium_purchase_error)))

        stub.markPaid("9121000004")
        val paid = launch(Intent(Intent.ACTION_VIEW, Uri.parse("govahinameplus://payment?status=1")))
        assertTrue(paid.get().dialogTexts().contains(paid.get().getString(R.string.premium_purchase_success)))
    }
}

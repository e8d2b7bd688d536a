/*
 * Robolectric tests for the about screen and the intro. One opens About from the home of a
 * logged-in user, checks the app name, then clicks each card and reads the intent the shadow
 * activity records. The other walks the intro's pager through to the login screen.
 */
package ir.meldemex.govahinameplus

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.about.AboutFragment
import ir.meldemex.govahinameplus.ui.intro.IntroFragment
import ir.meldemex.govahinameplus.ui.login.LoginFrag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutIntroTest {
    @Test
    fun aboutShowsTheAppAndOpensMailMarketLinksAndShare() {
        val main = startHome("9131000001").get()
        main.view<View>(R.id.about_main_menu).performClick()
        waitUntil { main.currentFragment() is AboutFragment }
        assertEquals(main.getString(R.string.app_name_fa), main.view<AppCompatTextView>(R.id.about_app_name).text.toString())
        // Clicks the view and returns the next intent recorded as started, so each card's target
        // can be read in turn.
        val opened = { id: Int -> main.view<View>(id).performClick(); shadowOf(main).nextStartedActivity }

        // The suggestion card starts a chooser; the mail intent sits in its EXTRA_INTENT,
        // addressed to about_email alone.
        val mail = opened(R.id.about_suggestion_card).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(main.getString(R.string.about_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("market://details?id=ir.meldemex.govahinameplus", opened(R.id.about_review_card).data.toString())
        assertEquals(main.getString(R.string.about_instagram_url), opened(R.id.about_instagram_card).data.toString())
        assertEquals(main.getString(R.string.about_website_url), opened(R.id.about_website_card).data.toString())
        main.pressMenu(R.id.menu_share_app)
        // Share uses a chooser too, and its inner text is the website URL plus "/app".
        assertEquals(main.getString(R.string.about_website_url) + "/app",
            shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // With activity checks on, a start that no installed activity can handle fails, as it
        // would with no market app. The review card must then show the about_market_NotFound
        // toast.
        shadowOf(main.application).checkActivities(true)
        main.view<View>(R.id.about_review_card).performClick()
        assertEquals(main.getString(R.string.about_market_NotFound), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun introStepsThroughFivePagesThenStartsLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { login.currentFragment() is IntroFragment }
        assertEquals(5, login.view<ViewPager2>(R.id.intro_viewPager).adapter!!.itemCount)
        // The tab strip has four tabs for the pager's five pages.
        assertEquals(4, login.view<TabLayout>(R.id.intro_tabLayout).tabCount)
        repeat(4) {
            assertEquals(login.getString(R.string.next_txt), login.view<AppCompatButton>(R.id.intro_btn).text.toString())
            login.view<View>(R.id.intro_btn).performClick()
            waitUntil { true }
        }
        // After four next presses the button reads start_txt and the tab strip is invisible; one
        // more press reaches LoginFrag.
        assertEquals(login.getString(R.string.start_txt), login.view<AppCompatButton>(R.id.intro_btn).text.toString())
        assertEquals(View.INVISIBLE, login.view<View>(R.id.intro_tabLayout).visibility)
        login.view<View>(R.id.intro_btn).performClick()
        waitUntil { login.currentFragment() is LoginFrag }
    }
}

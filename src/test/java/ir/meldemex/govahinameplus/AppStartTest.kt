package ir.meldemex.govahinameplus

import android.content.Intent
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.intro.IntroFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun loggedOutStartGoesThroughSplashToTheIntro() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        waitUntil { main.get().isFinishing }
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup()
        waitUntil { login.get().currentFragment() is IntroFragment }
        assertTrue(login.get().window.decorView.texts().contains(login.get().getString(R.string.intro_1_title)))
    }
}

/*
 * The start command's launcher (README): brings up the backend stand-in, starts the app from its
 * launcher activity in Robolectric, the app's host here, and prints what each screen shows.
 */
package backend

import android.content.Intent
import ir.meldemex.govahinameplus.currentFragment
import ir.meldemex.govahinameplus.loginAs
import ir.meldemex.govahinameplus.stub
import ir.meldemex.govahinameplus.texts
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.MainActivity
import ir.meldemex.govahinameplus.ui.home.HomeFragment
import ir.meldemex.govahinameplus.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        println("Backend stand-in at ${stub.baseUrl}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        waitUntil { main.get().isFinishing }
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        waitUntil { login.get().currentFragment() != null }
        println("Screen (logged out): " + login.get().window.decorView.texts())

        loginAs("9120000000")
        val home = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        waitUntil { home.get().currentFragment() is HomeFragment }
        println("Screen (logged in): " + home.get().window.decorView.texts())
    }
}

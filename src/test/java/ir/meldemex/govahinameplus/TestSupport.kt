package ir.meldemex.govahinameplus

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.callresult.ApiClient
import app.callresult.ApiResult
import backend.BackendStub
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.tools.SP_TOKEN
import ir.meldemex.govahinameplus.tools.SP_TOKEN_TYPE
import ir.meldemex.govahinameplus.tools.SP_login
import ir.meldemex.govahinameplus.tools.setPrefs
import ir.meldemex.govahinameplus.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import params.FormParams
import java.time.Duration

/** The backend stand-in, started once and set as ApiClient's base URL. */
val stub: BackendStub by lazy {
    BackendStub().start().also { System.setProperty("govahiname.baseUrl", it.baseUrl) }
}

/** The phone number last logged in with. */
var loggedInPhone: String? = null

/** Logs in through the backend stand-in, reading the SMS code as its gateway holds it. */
fun loginAs(phone: String): LoginJson = runBlocking {
    stub
    loggedInPhone = phone
    ApiClient.apiService.loginUser(FormParams().apply { put("phone_number", phone) })
    val result = ApiClient.apiService.requestToken(FormParams().apply {
        put("username", phone); put("password", stub.sentCode(phone)); put("grant_type", "password")
    }) as ApiResult.Success
    result.data!!.also {
        setPrefs().putBoolean(SP_login, true).putString(SP_TOKEN, it.access_token).putString(SP_TOKEN_TYPE, it.token_type).commit()
    }
}

/** Runs the main looper, letting time pass, until the condition holds. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Starts MainActivity from the launcher, logged in as phone, and waits for the home screen. */
fun startHome(phone: String): ActivityController<MainActivity> {
    stub
    loginAs(phone)
    val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
    waitUntil { controller.get().currentFragment() is ir.meldemex.govahinameplus.ui.home.HomeFragment }
    return controller
}

fun FragmentActivity.currentFragment(): Fragment? =
    (supportFragmentManager.primaryNavigationFragment as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment

/** The texts of the visible TextViews under this view. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The MyDialogs now shown anywhere under the activity's fragments. */
fun FragmentActivity.dialogs(): List<ir.meldemex.govahinameplus.ui.dialog.MyDialog> {
    fun walk(fm: androidx.fragment.app.FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + walk(it.childFragmentManager) }
    return walk(supportFragmentManager).filterIsInstance<ir.meldemex.govahinameplus.ui.dialog.MyDialog>().filter { it.isAdded && it.view != null }
}

/** The shown dialogs that have a button, loading ones left out. */
private fun FragmentActivity.buttonDialogs() = dialogs().filter { d ->
    listOf(R.id.dialog_btn, R.id.dialog_statistic_btn, R.id.dialog_longText_btn).any { d.requireView().findViewById<View>(it) != null }
}

/** The texts of the shown dialogs, waiting for one. */
fun FragmentActivity.dialogTexts(): List<String> {
    waitUntil { buttonDialogs().isNotEmpty() }
    return buttonDialogs().flatMap { it.requireView().texts() }
}

/** Presses the shown dialog's button. */
fun FragmentActivity.pressDialogButton(id: Int = R.id.dialog_btn) {
    waitUntil { buttonDialogs().any { it.requireView().findViewById<View>(id) != null } }
    buttonDialogs().last { it.requireView().findViewById<View>(id) != null }.requireView().findViewById<View>(id).performClick()
    waitUntil { true }
}

fun FragmentActivity.navController() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

fun <T : View> FragmentActivity.view(id: Int): T = currentFragment()!!.requireView().findViewById(id)

/** The list's item at this position, once it is laid out. */
fun FragmentActivity.item(rcId: Int, position: Int): View {
    var found: View? = null
    waitUntil {
        val rc = view<androidx.recyclerview.widget.RecyclerView>(rcId)
        rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rc.layout(0, 0, 1080, 1920)
        found = rc.findViewHolderForAdapterPosition(position)?.itemView
        found != null
    }
    return found!!
}

/** The texts of the list's items, once it has some. */
fun FragmentActivity.itemTexts(rcId: Int): List<String> {
    waitUntil { (view<androidx.recyclerview.widget.RecyclerView>(rcId).adapter?.itemCount ?: 0) > 0 }
    val rc = view<androidx.recyclerview.widget.RecyclerView>(rcId)
    return (0 until (rc.adapter?.itemCount ?: 0)).map { item(rcId, it).texts().joinToString(" ") }
}

/** Presses the toolbar's menu item. */
fun FragmentActivity.pressMenu(id: Int) {
    waitUntil { findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(id) != null }
    findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    waitUntil { true }
}

fun FragmentActivity.menuHas(id: Int): Boolean {
    waitUntil { true }
    return findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(id)?.isVisible == true
}

/** Makes the next request a server fault, sends it, and retries from the error dialog until loaded. */
fun FragmentActivity.retriesAfterServerFault(send: () -> Unit, loaded: () -> Boolean) {
    stub.failNext(500, loggedInPhone)
    send()
    org.junit.Assert.assertTrue(dialogTexts().contains(getString(R.string.error_500_msg)))
    pressDialogButton()
    waitUntil(condition = loaded)
}

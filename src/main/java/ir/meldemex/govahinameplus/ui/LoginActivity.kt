/*
 * Hosts the login navigation graph behind a custom toolbar. It routes view inflation through
 * ViewPump, turns the toolbar into a flat custom-view action bar with an animated TextSwitcher
 * title, and styles the status bar by API level. It registers a LoginDestinationListener for the
 * login nav host's destination changes, and it passes activity results on to the fragments inside
 * that host.
 */
package ir.meldemex.govahinameplus.ui

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextSwitcher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import com.google.android.material.appbar.AppBarLayout
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.UpdateResources
import listeners.LoginDestinationListener

class LoginActivity : AppCompatActivity() {
    /**
     * Wrapping the base context here, before onCreate inflates anything, lets ViewPump's
     * interceptors see every view this activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Every fragment in the navigation host's child manager receives every result, whatever its
     * requestCode, so each fragment must ignore codes it did not issue. With no primary navigation
     * fragment, nothing is forwarded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.apply {
            primaryNavigationFragment?.childFragmentManager?.fragments?.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        UpdateResources("fa")
        // Only the custom display option is kept, so neither the home/up arrow nor the built-in
        // title shows; the TextSwitcher set up below carries the title.
        this.findViewById<View>(R.id.toolbarLay_loginFrag).findViewById<Toolbar>(R.id.toolbar).also {
            setSupportActionBar(it)
            supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        // Remove the app bar shadow
        this.findViewById<View>(R.id.toolbarLay_loginFrag).findViewById<Toolbar>(R.id.toolbar)
            .also {
                it.parent.also {
                    (it as AppBarLayout).stateListAnimator = StateListAnimator().apply {
                        // An empty state set matches every view state, so this single animator
                        // pins the AppBarLayout's elevation at 0 in all states.
                        addState(
                            emptyArray<Int>().toIntArray(),
                            ObjectAnimator.ofFloat(it, "elevation", 0f)
                        )
                    }
                }
            }

        this.findViewById<View>(R.id.toolbarLay_loginFrag).findViewById<TextSwitcher>(R.id.toolbar_title).also {
            it.setInAnimation(this, R.anim.toolbar_in)
            it.setOutAnimation(this, R.anim.toolbar_out)
        }

        // From API 23 the light status-bar flag gives dark icons; older versions get a toolbar_bg
        // colored bar instead. Assigning systemUiVisibility replaces any flags set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.decorView.let {
                it.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR//Set darkTheme to StatusIcons
            }
        else
            window.statusBarColor = ContextCompat.getColor(this, R.color.toolbar_bg)

        Navigation.findNavController(this, R.id.login_hostFragment).addOnDestinationChangedListener(
            LoginDestinationListener(this)
        )

    }
}

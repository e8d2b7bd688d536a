/*
 * Hosts the main navigation graph, owns its toolbar and handles payment-result links that open the
 * app. onCreate configures the toolbar and status bar, binds the toolbar to the NavController and
 * registers MainDestinationListener, then passes the launch intent to handleIntent; onNewIntent
 * does the same for later intents. setToolbarElevation and setToolbarTitle are public so other
 * code can adjust the toolbar, and the title setter tracks the last title in currentTitle. The
 * HomeViewModel is read only after a payment link reports success, and its loading LiveData
 * decides when the purchase check runs.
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
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.messaging.FirebaseMessaging
import home.HomeViewModel
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.tools.UpdateResources
import ir.meldemex.govahinameplus.tools.homeVM
import ir.meldemex.govahinameplus.ui.dialog.MyDialog
import ir.meldemex.govahinameplus.ui.dialog.MyDialogListener
import ir.meldemex.govahinameplus.ui.dialog.MyDialogType
import listeners.MainDestinationListener
import timber.log.Timber

class MainActivity : AppCompatActivity() {

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes and is created
     * lazily on first access.
     */
    private val viewModel: HomeViewModel by viewModels()
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController
    /**
     * Starts as "-" so the first setToolbarTitle call with any other text updates the switcher.
     */
    private var currentTitle = "-"

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Same forwarding as on the login screen: every fragment in the nav host gets every result and
     * must filter by requestCode.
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
        setContentView(R.layout.activity_main)
        UpdateResources("fa")
        // Unlike the login screen, home and up display are enabled so the up arrow from
        // setupWithNavController can appear, while the built-in title stays hidden.
        this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<Toolbar>(R.id.toolbar)
            .also {
                setSupportActionBar(it)
                supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
                supportActionBar?.setDisplayShowHomeEnabled(true)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowTitleEnabled(false)
                supportActionBar?.setHomeButtonEnabled(false)
            }

        // The toolbar starts flat; setToolbarElevation can raise it later.
        setToolbarElevation(0f)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.decorView.let {
                it.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR//Set darkTheme to StatusIcons
            }
        else
            window.statusBarColor = ContextCompat.getColor(this, R.color.toolbar_bg)

        navController = Navigation.findNavController(this, R.id.main_hostFragment)
        // Built from the whole graph, so only the graph's start destination counts as top level
        // and every other destination shows the up arrow.
        val appBarConfiguration =
            AppBarConfiguration(
                navController.graph
            )

        // setupWithNavController also makes the navigation icon call navigateUp and writes
        // destination labels as the action bar title; that title is hidden, and setToolbarTitle
        // blanks it and shows its text in the TextSwitcher.
        this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<Toolbar>(R.id.toolbar)
            .let { toolbar ->
                toolbar.setupWithNavController(navController, appBarConfiguration) //Set title to toolbar
            }

        this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<TextSwitcher>(R.id.toolbar_title).also {
            it.setInAnimation(this, R.anim.toolbar_in)
            it.setOutAnimation(this, R.anim.toolbar_out)
        }
        // Registered after the toolbar is bound, so the listener's first callback, fired for the
        // current destination, finds the toolbar ready.
        navController.addOnDestinationChangedListener(MainDestinationListener(this))

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Each call installs a new StateListAnimator whose empty state set matches every state, so the
     * AppBarLayout holds the given elevation, in pixels, until the next call;
     * setToolbarElevation(8f) keeps it at 8.
     */
    fun setToolbarElevation(elevation: Float) {
        this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<Toolbar>(R.id.toolbar)
            .also {
                it.parent.also {
                    (it as AppBarLayout).stateListAnimator = StateListAnimator().apply {
                        addState(
                            emptyArray<Int>().toIntArray(),
                            ObjectAnimator.ofFloat(it, "elevation", elevation)
                        )
                    }
                }
            }
    }

    //Bank gate stuff (get result from it)
    private fun handleIntent(intent: Intent) {
        // Only ACTION_VIEW intents that carry a URI go on. A link whose host is payment with
        // status=1 starts the success check, status=2 shows the error dialog, and any other host
        // is ignored.
        val action = intent.action
        val data = intent.data
        if (Intent.ACTION_VIEW == action && data != null) {
            val host = data.host
            host?.let {
                when (it) {
                    "payment" -> {
                        // A missing status is read as "0", which takes the failure branch, as does
                        // an empty or non-numeric one.
                        val param = data.getQueryParameter("status") ?: "0"
                        val dialog = MyDialog(type = MyDialogType.Message)
                        // On status 1 the outcome waits: the observer runs only when
                        // loadingLiveData emits true, then asks homeVM whether the purchase is
                        // recorded. The observer lives as long as this activity, so each later
                        // true emission repeats the check with the same dialog instance.
                        if (param.toIntOrNull() == 1) {
                            viewModel.loadingLiveData.observe(this, {
                                if (it == true) {
                                    if (homeVM.isPurchased()) {
                                        dialog.also {
                                            it.setMessageContent(
                                                getString(R.string.premium_getPremium),
                                                getString(R.string.premium_purchase_success),
                                                getString(R.string.ok_txt),
                                                titleColor = ContextCompat.getColor(this, R.color.verify)
                                            )
                                            it.isCancelable = true
                                            // The listener does nothing on button click or
                                            // dismiss.
                                            it.setListener(object :
                                                MyDialogListener {
                                                override fun onBtnClicked() {
                                                }

                                                override fun onDismiss() {
                                                }
                                            })
                                            it.showNow(supportFragmentManager, "purchase success")
                                        }
                                        // The device joins the Premium messaging topic only after
                                        // a confirmed purchase; the result is just logged, and
                                        // nothing retries a failed subscription.
                                        FirebaseMessaging.getInstance()
                                            .subscribeToTopic("Premium")
                                            .addOnCompleteListener {
                                                Timber.d(if (it.isSuccessful) "successfullyFor Premium" else "errorFor Premium")
                                            }
                                    } else {
                                        // A true emission with isPurchased() false still counts as
                                        // failure and gets the error title color.
                                        dialog.also {
                                            it.setMessageContent(
                                                getString(R.string.premium_getPremium),
                                                getString(R.string.premium_purchase_error),
                                                getString(R.string.ok_txt),
                                                titleColor = ContextCompat.getColor(this, R.color.error)
                                            )
                                            it.isCancelable = true
                                            it.setListener(object :
                                                MyDialogListener {
                                                override fun onBtnClicked() {
                                                }

                                                override fun onDismiss() {
                                                }
                                            })
                                            it.showNow(supportFragmentManager, "purchase error")
                                        }
                                    }
                                }
                            })
                        } else
                            dialog.also {
                                it.setMessageContent(
                                    getString(R.string.premium_getPremium),
                                    getString(R.string.premium_purchase_error),
                                    getString(R.string.ok_txt),
                                    titleColor = ContextCompat.getColor(this, R.color.error)
                                )
                                it.isCancelable = true
                                it.setListener(object :
                                    MyDialogListener {
                                    override fun onBtnClicked() {
                                    }

                                    override fun onDismiss() {
                                    }
                                })
                                it.showNow(supportFragmentManager, "purchase error")
                            }
                    }
                }
            }
        }
    }

    /**
     * The action bar's own title is blanked on every call, but the TextSwitcher changes only when
     * the text differs. Calls with "A", "A", "B" animate twice, and currentTitle always ends up as
     * the last value passed.
     */
    fun setToolbarTitle(title: String) {
        supportActionBar?.setTitle("")
        if (currentTitle != title) {
            this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<TextSwitcher>(R.id.toolbar_title).setText(title)
            this.findViewById<View>(R.id.toolbarLay_mainActivity).findViewById<TextSwitcher>(R.id.toolbar_title).isSelected = true//for run marquee
        }
        Timber.d("title: $title")
        currentTitle = title
    }
}

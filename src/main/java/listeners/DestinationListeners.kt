/*
 * Two NavController listeners copy the new destination's label into a toolbar title. One calls
 * MainActivity.setToolbarTitle; the other sets the login activity's toolbar_title TextSwitcher
 * directly.
 */
package listeners

import android.os.Bundle
import android.widget.TextSwitcher
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.ui.LoginActivity
import ir.meldemex.govahinameplus.ui.MainActivity

/**
 * Shows each destination's label as the main toolbar's title.
 */
class MainDestinationListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // A destination without a label sets the title to an empty string rather than keeping the
        // previous one.
        activity.setToolbarTitle(destination.label?.toString() ?: "")
    }
}

/**
 * Shows each destination's label as the login toolbar's title.
 */
class LoginDestinationListener(private val activity: LoginActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        activity.findViewById<TextSwitcher>(R.id.toolbar_title).setText(destination.label ?: "")
    }
}

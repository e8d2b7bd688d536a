package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * The NavController of a fragment's navigation host.
 */
object NavigationHelper {
    fun navController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
    fun getNavController(fragment: Fragment) = navController(fragment)
    fun findNavController(fragment: Fragment) = navController(fragment)
}

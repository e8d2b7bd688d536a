package ui.exam.base

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The navigation argument of a screen that shows a titled page.
 */
data class ContentArgs(val title: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ContentArgs(bundle.getString("title") ?: "")
    }
}

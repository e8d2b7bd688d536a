package base

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The season a search may be kept to: its title and id, when the bundle has them.
 */
data class SearchArgs(val filterText: String?, val subcategoryId: Int?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SearchArgs(
            bundle.getString("seasonTitle"),
            if (bundle.containsKey("seasonId")) bundle.getInt("seasonId") else null
        )
    }
}

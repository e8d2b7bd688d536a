package color

import android.content.Context
import androidx.core.content.ContextCompat

object ColorResolver {
    fun getColor(context: Context, id: Int) = ContextCompat.getColor(context, id)
    fun resolveColor(context: Context, id: Int) = getColor(context, id)
}

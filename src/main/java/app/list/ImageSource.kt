package app.list

import androidx.annotation.DrawableRes

sealed class ImageSource {
    data class Internet(val url: String) : ImageSource()
    data class Resource(@DrawableRes val id: Int) : ImageSource()

    /**
     * Returns the url for Internet and the drawable id for Resource, untyped.
     */
    fun getValue(): Any {
        return when (this) {
            is Internet -> url
            is Resource -> id
        }
    }
}

package app.list

import androidx.annotation.DrawableRes

sealed class ImageSource {
    data class UrlImage(val url: String) : ImageSource()
    data class ResourceImage(@DrawableRes val id: Int) : ImageSource()

    /**
     * Returns the url for UrlImage and the drawable id for Resource, untyped.
     */
    fun getValue(): Any {
        return when (this) {
            is UrlImage -> url
            is ResourceImage -> id
        }
    }
}

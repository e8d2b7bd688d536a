/*
 * Adds the bookmark when bookmark is true and removes it otherwise, then copies the new state onto
 * the matching item of the loaded page and returns whether the server call succeeded.
 */
package ui.trafficSigns.viewmodel

import app.callresult.ApiClient
import app.callresult.ApiResult
import params.FormParams
import timber.log.Timber

suspend fun TrafficSignsViewModel.toggleBookmark(bookmark: Boolean, id: Int): Boolean {
    val apiResult = if (bookmark.not()) {
        ApiClient.apiService.removeTrafficSignBookmark(id)
    } else {
        ApiClient.apiService.addTrafficSignBookmark(
            FormParams().apply {
                put("id", id)
            })
    }

    when (apiResult) {
        is ApiResult.NetworkError -> {
            Timber.e("NetworkError")
            return false
        }
        is ApiResult.HttpError -> {
            Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
            return false
        }
        is ApiResult.Success<*> -> {
            // Changes the item in place without reassigning trafficContent, so observers are not
            // notified; this throws if no page is loaded, and an id missing from the page changes
            // nothing.
            trafficContent.value!!.dataList.firstOrNull { it.id == id }?.isBookmark = bookmark
            return true
        }
    }
}

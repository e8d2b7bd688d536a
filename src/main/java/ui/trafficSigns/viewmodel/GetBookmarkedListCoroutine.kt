/*
 * Reports its result the same way as the next-page loader: failures go to errorEvent tagged with
 * TrafficContentJson, and an empty list becomes a no-data ErrorJson tagged with Int. It does not
 * set bookmarkMode itself, so fetchMoreDataList keeps reading category pages unless the caller
 * sets bookmarkMode to true.
 */
package ui.trafficSigns.viewmodel

import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficContentJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import timber.log.Timber

/**
 * Loads page 1 of the bookmarks into trafficContent. Later pages come from fetchMoreDataList when
 * bookmarkMode is true.
 */
suspend fun TrafficSignsViewModel.getBookmarkedList() {
    // Always starts from the first page, whatever page trafficContent currently holds.
    val currentPage = 1
    when (val apiResult = ApiClient.apiService.getTrafficSignBookmarks(currentPage)) {
        is ApiResult.NetworkError -> {
            Timber.e("NetworkError")
            errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.getCommonMessage())
        }
        is ApiResult.HttpError -> {
            Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
            // The server's error body is used when present; the generic connection message is only
            // a fallback.
            errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.body ?: apiResult.getConnectionError())
        }
        is ApiResult.Success -> {
            apiResult.data?.also {
                // A null or empty dataList is reported as no bookmarks instead of being published,
                // so trafficContent keeps its previous page.
                if (it.dataList.isNullOrEmpty())
                    errorEvent.value = ResultEvent(
                        Int::class,
                        ErrorJson(
                            CoreHelper.contextGetter().getString(R.string.error_noData_title),
                            CoreHelper.contextGetter().getString(R.string.error_noData_msg),
                            CoreHelper.contextGetter().getString(R.string.error_noData_btn)
                        )
                    )
                else
                    trafficContent.value = it
            } ?: run {
                // A success with no body publishes null rather than leaving the previous page in
                // place.
                trafficContent.value = null
            }
        }
    }
}

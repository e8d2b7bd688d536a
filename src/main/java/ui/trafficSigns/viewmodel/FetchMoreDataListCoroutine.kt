/*
 * Requests the page after the one in trafficContent and reports the outcome on the view model. It
 * reads from the bookmarks when bookmarkMode is true, otherwise from the category in categoryId.
 * Failures go to errorEvent tagged with TrafficContentJson. An empty page goes to errorEvent as a
 * no-data ErrorJson tagged with Int. Otherwise the new page replaces trafficContent rather than
 * being appended to it.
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

// Loads the next page of either the selected category or the bookmarks
suspend fun TrafficSignsViewModel.fetchMoreDataList() {
    val apiResult = if (bookmarkMode.not()) {
        // Throws if trafficContent holds no page yet, so a first page must come from
        // fetchTrafficContentList or getBookmarkedList before this runs; for example, current_page
        // 2 requests page 3.
        ApiClient.apiService.getTrafficSignContent(categoryId, trafficContent.value!!.current_page + 1)
    } else {
        ApiClient.apiService.getTrafficSignBookmarks(trafficContent.value!!.current_page + 1)
    }

    when (apiResult) {
        is ApiResult.NetworkError -> {
            Timber.e("NetworkError")
            errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.getCommonMessage())
        }
        is ApiResult.HttpError -> {
            Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
            errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.body ?: apiResult.getConnectionError())
        }
        is ApiResult.Success -> {
            apiResult.data?.also { data ->
                if (data.dataList.isNullOrEmpty())
                    errorEvent.value = ResultEvent(
                        Int::class,
                        ErrorJson(
                            CoreHelper.contextGetter().getString(R.string.error_noData_title),
                            CoreHelper.contextGetter().getString(R.string.error_noData_msg),
                            CoreHelper.contextGetter().getString(R.string.error_noData_btn)
                        )
                    )
                else
                    trafficContent.value = data
            } ?: run {
                // A success with no body publishes null, so observers of trafficContent must
                // handle an empty value.
                trafficContent.value = null
            }
        }
    }
}

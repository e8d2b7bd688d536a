/*
 * Holds the traffic-sign screen's state and runs its network loads in viewModelScope. Results are
 * published on LiveData, and failures go to errorEvent as a ResultEvent tagged with the model
 * class that failed. bookmarkMode and categoryId are shared with the extension functions:
 * fetchTrafficContentList sets them for a category, and fetchMoreDataList reads them to choose the
 * next page. info and trafficCategories act as caches, so repeated calls skip the network once
 * they hold data.
 */
package ui.trafficSigns.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import app.list.ImageSource
import app.list.RcAdaptor2TitleIconCapsule
import event.ResultEvent
import ir.meldemex.govahinameplus.model.jsonClasses.InfoJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficCategoryJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficContentJson
import ir.meldemex.govahinameplus.model.jsonClasses.TrafficContentJsonPagination
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import kotlinx.coroutines.launch
import timber.log.Timber

class TrafficSignsViewModel : ViewModel() {
    val info = MutableLiveData<String>()
    val errorEvent = SingleLiveEvent<ResultEvent<*>>()
    val trafficCategories = MutableLiveData<List<RcAdaptor2TitleIconCapsule>>()
    /**
     * Holds the most recently loaded page; its current_page decides which page fetchMoreDataList
     * requests next.
     */
    val trafficContent = SingleLiveEvent<TrafficContentJsonPagination>()
    var bookmarkMode = false
    /**
     * Stays -1 until fetchTrafficContentList chooses a category.
     */
    var categoryId = -1


    fun fetchInfo() {
        Timber.d("getInfo")
        // Re-emit the cached info instead of fetching it again
        if (info.value.isNullOrEmpty().not()) {
            info.value = info.value
            return
        }
        viewModelScope.launch {
            when (val apiResult = ApiClient.apiService.getTrafficSignInfo()) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value = ResultEvent(InfoJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    errorEvent.value = ResultEvent(InfoJson::class, apiResult.body ?: apiResult.getConnectionError())
                }
                is ApiResult.Success -> {
                    // A success without a body leaves info empty, so the next call fetches again.
                    apiResult.data?.also { info.value = it.content }
                }
            }
        }
    }

    fun fetchTrafficCategoryList() {
        Timber.d("getTrafficCategoryList")
        // Unlike fetchInfo, a filled cache returns here without re-emitting, so the list reaches
        // observers only through the LiveData's retained value.
        if (trafficCategories.value.isNullOrEmpty().not()) return

        viewModelScope.launch {
            when (val apiResult = ApiClient.apiService.getTrafficCategories()) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value = ResultEvent(TrafficCategoryJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    errorEvent.value = ResultEvent(TrafficCategoryJson::class, apiResult.body ?: apiResult.getConnectionError())
                }
                is ApiResult.Success -> {
                    // Each category becomes a capsule holding its id, its picture URL as an image
                    // source, its name, and false as the final argument.
                    apiResult.data?.also { list ->
                        trafficCategories.value = list.map { RcAdaptor2TitleIconCapsule(it.id, ImageSource.UrlImage(it.picture_url), it.category_name, false) }
                    }
                }
            }
        }
    }

    fun fetchTrafficContentList(id: Int) {
        Timber.d("getTrafficContentList, id= $id")

        // Set before the request, so later pages follow this category instead of the bookmarks.
        bookmarkMode = false
        categoryId = id

        viewModelScope.launch {
            val currentPage = 1
            when (val apiResult = ApiClient.apiService.getTrafficSignContent(categoryId, currentPage)) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    errorEvent.value = ResultEvent(TrafficContentJson::class, apiResult.body ?: apiResult.getConnectionError())
                }
                is ApiResult.Success -> {
                    // Assigns the id again after the request returns, restoring this call's
                    // category if another call changed categoryId in the meantime.
                    categoryId = id

                    // Unlike the bookmark loaders, an empty page is published as it is, and a
                    // missing body leaves trafficContent unchanged.
                    apiResult.data?.also { trafficContent.value = it }
                }
            }
        }
    }
}

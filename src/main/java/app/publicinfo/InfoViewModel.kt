/*
 * Holds the state of the public info screens and loads it from the API: the main page, one
 * category's paged posts, paged search results and single content items. Each loader launches a
 * coroutine in viewModelScope and sends NetworkError and HttpError outcomes to errorEvent, tagged
 * with the expected response class. A successful body is written into the matching LiveData.
 * Content requests read shared fields set by other calls: contentType, categoryId and searchQuery
 * decide which extra parameter is sent, so setContentType and the matching category or search call
 * must come before setSubcategoryId. loadSibling moves to the next or previous item using the ids
 * in the current content.
 */
package app.publicinfo

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import app.list.RcAdaptor1SimpleTileCapsule
import timber.log.Timber
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.MainPIJson
import ir.meldemex.govahinameplus.model.jsonClasses.PICategoryPageJson
import ir.meldemex.govahinameplus.model.jsonClasses.PIContentType
import ir.meldemex.govahinameplus.model.jsonClasses.PISearchJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.SearchJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import kotlinx.coroutines.launch

/**
 * Implements Parcelable without writing any fields: parcelling stores one marker int, and
 * unparcelling builds a fresh instance.
 */
class InfoViewModel() : BaseViewModel(), Parcelable {

    companion object CREATOR : Parcelable.Creator<InfoViewModel> {
        override fun createFromParcel(parcel: Parcel): InfoViewModel? {
            // A zero marker yields null. writeToParcel always writes 1, so a parcel from this
            // class always yields a new, empty view model.
            return if (parcel.readInt() != 0) InfoViewModel() else null
        }

        override fun newArray(size: Int): Array<InfoViewModel?> {
            return arrayOfNulls(size)
        }
    }

    val mainPage: MutableLiveData<MainPIJson> = MutableLiveData()
    val categoryPage: MutableLiveData<PICategoryPageJson> = MutableLiveData()
    val searchPage: MutableLiveData<PISearchJsonPagination> = MutableLiveData()

    override fun isShareable() = true
    override fun isBookmarkable() = false
    override val searchResults: MutableLiveData<List<RcAdaptor1SimpleTileCapsule>> = MutableLiveData()

    /**
     * Last query given to search. searchNextPage repeats it, and content requests of type search
     * send it.
     */
    var searchQuery = ""

    /**
     * Always false, matching isBookmarkable.
     */
    override suspend fun updateBookmark(set: Boolean, id: Int): Boolean {
        return false
    }

    /**
     * Always requests page 1 and, on success, replaces both searchPage and searchResults. seasonId
     * is only logged.
     */
    override fun search(query: String, seasonId: Int?) {
        Timber.d("searchQuery(PI), query=$query seasonId=$seasonId")
        searchQuery = query
        viewModelScope.launch {
            // The apply block only reports failures to errorEvent and returns the same result, so
            // the success check below sees it unchanged.
            val res = ApiClient.apiService.searchPublicInfo(query, 1).apply {
                when (this) {
                    is ApiResult.Success -> {}
                    is ApiResult.NetworkError -> {
                        Timber.e("NetworkError")
                        errorEvent.value = ResultEvent(
                            clazz = SearchJson::class,
                            error = this.getCommonMessage()
                        )
                    }
                    is ApiResult.HttpError -> {
                        Timber.e("error: $code , body: $body")
                        errorEvent.value = ResultEvent(
                            clazz = SearchJson::class,
                            error = body ?: this.getConnectionError()
                        )
                    }
                }
            }
            if (res is ApiResult.Success) {
                // A successful response with a null body leaves both LiveData values as they were.
                res.data?.let { pagin ->
                    searchPage.value = pagin
                    searchResults.value = pagin.data.map {
                        RcAdaptor1SimpleTileCapsule(id = it.id, title = it.post_title)
                    }
                }
            }
        }
    }


    override fun searchNextPage() {
        Timber.d("searchQueryPaginate")
        if (searchPage.value != null) {
            // Example: current_page 5 with last_page 5 posts an event tagged Int with a null error
            // and sends no request.
            if (searchPage.value!!.current_page >= searchPage.value!!.last_page) {
                errorEvent.value = ResultEvent(Int::class, null)
                return
            }
        }
        // For example, current_page 2 requests page 3. searchResults is replaced by that page, not
        // appended to.
        // Before a first result there is no page to follow.
        val nextPage = (searchPage.value ?: return).current_page + 1
        viewModelScope.launch {
            val res = ApiClient.apiService.searchPublicInfo(searchQuery, nextPage).apply {
                when (this) {
                    is ApiResult.Success -> {}
                    is ApiResult.NetworkError -> {
                        Timber.e("NetworkError")
                        errorEvent.value = ResultEvent(
                            clazz = SearchJson::class,
                            error = this.getCommonMessage()
                        )
                    }
                    is ApiResult.HttpError -> {
                        Timber.e("error: $code , body: $body")
                        errorEvent.value = ResultEvent(
                            clazz = SearchJson::class,
                            error = body ?: this.getConnectionError()
                        )
                    }
                }
            }
            if (res is ApiResult.Success) {
                res.data?.let { pagin ->
                    searchPage.value = pagin
                    searchResults.value = pagin.data.map {
                        RcAdaptor1SimpleTileCapsule(id = it.id, title = it.post_title)
                    }
                }
            }
        }
    }

    /**
     * Category used by fetchMoreCategoryPosts and by category-type content requests. It stays -1
     * until a category is fetched or set.
     */
    var categoryId = -1
    fun fetchCategoryPosts(categoryId: Int) {
        Timber.d("fetchCategoryPosts, categoryId= $categoryId")
        // If the request fails, categoryPage stays null, because only a successful body refills
        // it.
        categoryPage.value = null

        this.categoryId = categoryId
        viewModelScope.launch {
            val res = ApiClient.apiService.getPublicInfoCategory(this@InfoViewModel.categoryId, 1).apply {
                when (this) {
                    is ApiResult.Success -> {}
                    is ApiResult.NetworkError -> {
                        Timber.e("NetworkError")
                        errorEvent.value = ResultEvent(
                            clazz = PICategoryPageJson::class,
                            error = this.getCommonMessage()
                        )
                    }
                    is ApiResult.HttpError -> {
                        Timber.e("error: $code , body: $body")
                        errorEvent.value = ResultEvent(
                            clazz = PICategoryPageJson::class,
                            error = body ?: this.getConnectionError()
                        )
                    }
                }
            }
            if (res is ApiResult.Success) {
                res.data?.let { pagin ->
                    categoryPage.value = pagin
                }
            }
        }

    }


    /**
     * Sent with every content request. It starts as slider and keeps its last value between
     * requests until setContentType changes it.
     */
    private var contentType: PIContentType = PIContentType.slider

    fun fetchMainPage() {
        Timber.d("fetchMainPage")
        // While a result is held, the main page is fetched only once per instance. A failed fetch
        // leaves mainPage null, so the next call tries again.
        if (mainPage.value != null) {
            return
        }
        viewModelScope.launch {
            val res = ApiClient.apiService.getPublicInfo().apply {
                when (this) {
                    is ApiResult.Success -> {}
                    is ApiResult.NetworkError -> {
                        Timber.e("NetworkError")
                        errorEvent.value = ResultEvent(
                            clazz = MainPIJson::class,
                            error = this.getCommonMessage()
                        )
                    }
                    is ApiResult.HttpError -> {
                        Timber.e("error: $code , body: $body")
                        errorEvent.value = ResultEvent(
                            clazz = MainPIJson::class,
                            error = body ?: this.getConnectionError()
                        )
                    }
                }
            }
            if (res is ApiResult.Success) {
                mainPage.value = res.data
            }
        }
    }

    fun setContentType(type: PIContentType) {
        contentType = type
    }

    val content: MutableLiveData<ContentJson> = MutableLiveData()

    private var contentId: Int = -1
    /**
     * Stores id as contentId, which getId returns, and requests that content item. On success it
     * replaces content.
     */
    override fun setSubcategoryId(id: Int) {
        Timber.d("getContent, noteId= $id")
        contentId = id
        viewModelScope.launch {
            val res = ApiClient.apiService.getPublicInfoContent(
                id = contentId,
                type = contentType,
                categoryId = if (contentType == PIContentType.category) categoryId else null,
                query = if (contentType == PIContentType.search) searchQuery else null
            )
                .apply {
                    when (this) {
                        is ApiResult.Success -> {}
                        is ApiResult.NetworkError -> {
                            Timber.e("NetworkError")
                            errorEvent.value = ResultEvent(
                                clazz = ContentJson::class,
                                error = this.getCommonMessage()
                            )
                        }
                        is ApiResult.HttpError -> {
                            Timber.e("error: $code , body: $body")
                            errorEvent.value = ResultEvent(
                                clazz = ContentJson::class,
                                error = body ?: this.getConnectionError()
                            )
                        }
                    }
                }
            if (res is ApiResult.Success) {
                val contentJson = res.data
                // Every item from this endpoint is marked as HTML before it is published to
                // content.
                contentJson?.isHtml = true
                content.value = contentJson
            }
        }
    }

    override fun loadSibling(next: Boolean) {
        Timber.d("getContentSibling, next= $next")

        // Needs content to be loaded already; the !! throws if no item has arrived yet.
        val nextId = if (next) content.value!!.next_id else content.value!!.previous_id
        // With no neighbour in that direction, a localized last-page error is posted instead of a
        // request. Otherwise the neighbour loads with the current contentType, categoryId and
        // searchQuery.
        if (nextId == null) {
            errorEvent.value = ResultEvent(
                Int::class, ErrorJson(
                    title = CoreHelper.contextGetter().getString(R.string.error_last_page_title),
                    message = CoreHelper.contextGetter().getString(R.string.error_last_page_msg),
                    btn = CoreHelper.contextGetter().getString(R.string.ok_txt)
                )
            )
        } else {
            setSubcategoryId(nextId)
        }
    }

    override fun getContentLiveData(): MutableLiveData<ContentJson> {
        return content
    }

    /**
     * contentId is set before the response arrives, so while a request is pending it can differ
     * from the item in content.
     */
    override fun getId(): Int {
        return contentId
    }


    /**
     * Single-shot event stream shared by every loader here. Failures are told apart by the class
     * in each ResultEvent: the response classes, or Int for paging limits.
     */
    val errorEvent: SingleLiveEvent<ResultEvent<*>> = SingleLiveEvent()

    override fun getError(): SingleLiveEvent<ResultEvent<*>> {
        return errorEvent
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the marker that createFromParcel checks is written; no LiveData or field values are
     * saved.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}

/**
 * Loads the page after categoryPage's into categoryPage. Errors go to errorEvent tagged
 * PICategoryPageJson.
 */
suspend fun fetchMoreCategoryPosts(viewModel: InfoViewModel) = viewModel.run {
    // Example: categoryPage at current_page 3 requests page 4, and with no page loaded it requests
    // page 1. Unlike the other loaders, this runs in the caller's coroutine and does no last-page
    // check. The new page replaces categoryPage instead of adding to it.
    val nextPage = (categoryPage.value?.current_page ?: 0) + 1
    when (val res = ApiClient.apiService.getPublicInfoCategory(categoryId, nextPage)) {
        is ApiResult.NetworkError -> errorEvent.value = ResultEvent(PICategoryPageJson::class, res.getCommonMessage())
        is ApiResult.HttpError -> errorEvent.value = ResultEvent(PICategoryPageJson::class, res.body ?: res.getConnectionError())
        is ApiResult.Success -> res.data?.let { categoryPage.value = it }
    }
}

/*
 * Backs a screen for browsing summaries. It loads season titles and access levels, pages through a
 * season and level's topics or the bookmarked summaries, runs paged searches, and fetches one
 * content item at a time with previous/next stepping and bookmark toggling. Each request is an
 * ApiClient.apiService call that returns an ApiResult. Failures become ResultEvent entries on
 * errorEvents, tagged with the expected data class, except in updateBookmark, which returns false.
 * seasonId and level, stored by loadLevels and loadTopics, are reused by loadNextPage and
 * setSubcategoryId. Search state (query, searchSeasonId, contentType) decides how content is
 * requested.
 */
package ui.summary

import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import base.BaseViewModel
import app.callresult.ApiClient
import app.callresult.ApiResult
import params.FormParams
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.TitleMessageCapsule
import event.ResultEvent
import timber.log.Timber

import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.AccessLevelJson
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.SearchJson
import ir.meldemex.govahinameplus.model.jsonClasses.SearchJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.SeasonTitleJson
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJson
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJsonPagination
import ir.meldemex.govahinameplus.model.jsonClasses.TopicContentType
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SummaryViewModel(
) : BaseViewModel(), Parcelable {
    val seasonTitles = MutableLiveData<List<RcAdaptor1SimpleTileCapsule>>()
    /**
     * loadLevels resets this to null before each request, and it gets a list again only when a
     * request succeeds with data.
     */
    val accessLevels = MutableLiveData<List<TitleMessageCapsule>?>()
    /**
     * A null value means the topic list was reset; a page value is appended to topics by the
     * observer below.
     */
    val topicPagination = MutableLiveData<SummaryTopicJsonPagination?>()
    /**
     * The season filter of the last search, reused by searchNextPage and by setSubcategoryId while
     * contentType is search.
     */
    var searchSeasonId: Int? = null
    init {
        // Each loaded page is appended to the topics; a null page clears them.
        topicPagination.observeForever {
            // topics must already hold a list before a page arrives, because the append uses !!;
            // loadTopics guarantees this by posting null first. For example, two pages of 10 items
            // give 20 topics.
            if (it == null) topics.value = listOf()
            else topics.value = topics.value!! + it.dataList
        }
    }
    var endReached = false

    /**
     * Holds the last search page; its current_page and last_page decide whether searchNextPage
     * requests more.
     */
    val searchPagination = MutableLiveData<SearchJsonPagination>()
    /**
     * Each search page replaces this list rather than being appended to it.
     */
    override val searchResults = MutableLiveData<List<RcAdaptor1SimpleTileCapsule>>()
    var query = ""
        private set
    /**
     * search switches this to search and loadTopics switches it back to summary; setSubcategoryId
     * sends it as the content type.
     */
    var contentType = TopicContentType.summary

    /**
     * Always requests page 1. searchSeasonId, contentType and query are stored before the request,
     * so content opened later is fetched in search mode even if this search fails.
     */
    override fun search(query: String, seasonFilter: Int?) {
        Timber.d("searchQuery(summary)" + ", query=$query seasonId=$seasonFilter")
        searchSeasonId = seasonFilter
        contentType = TopicContentType.search
        this.query = query
        viewModelScope.launch {
            val api = ApiClient.apiService
            // The property is named explicitly because the parameter query shadows it; both hold
            // the same text here.
            when (val result = api.search(this@SummaryViewModel.query, seasonFilter, 1)) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvents.value = ResultEvent(SearchJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvents.value =
                        ResultEvent(SearchJson::class, result.body ?: result.getConnectionError())
                }

                is ApiResult.Success -> {
                    val r = result.data
                    // A success without data leaves the previous results and pagination in place.
                    if (r != null) {
                        searchPagination.value = r
                        searchResults.value = r.data.map {
                            RcAdaptor1SimpleTileCapsule(
                                id = it.id,
                                title = it.topic_title
                            )
                        }
                    }
                }
            }
        }

    }

    /**
     * Requests the page after searchPagination.current_page with the stored query and season
     * filter.
     */
    override fun searchNextPage() {
        Timber.d("searchQueryPaginate")

        searchPagination.value?.let {
            // For example, with current_page 3 and last_page 3 no request is made and an
            // Int::class event with a null payload is posted; with current_page 2, page 3 is
            // requested.
            if (it.current_page >= it.last_page) {
                errorEvents.value = ResultEvent(Int::class, null)
                return
            }
        }

        // Before a first result there is no page to follow.
        val nextPage: Int = (searchPagination.value ?: return).current_page + 1
        viewModelScope.launch {
            val api = ApiClient.apiService
            when (val result = api.search(query, searchSeasonId, nextPage)) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvents.value = ResultEvent(SearchJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvents.value =
                        ResultEvent(SearchJson::class, result.body ?: result.getConnectionError())
                }

                is ApiResult.Success -> {
                    val r = result.data
                    if (r != null) {
                        searchPagination.value = r
                        searchResults.value = r.data.map {
                            RcAdaptor1SimpleTileCapsule(
                                id = it.id,
                                title = it.topic_title
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * The access-level request takes no argument; id is only stored as seasonId, which loadTopics
     * and loadNextPage send later.
     */
    fun loadLevels(id: Int) {
        Timber.d("getLevelList" + ", id= $id")
        accessLevels.value = null
        seasonId = id
        viewModelScope.launch {
            val api = ApiClient.apiService
            when (val result = api.getAccessLevels()) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvents.value =
                        ResultEvent(AccessLevelJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvents.value =
                        ResultEvent(
                            AccessLevelJson::class,
                            result.body ?: result.getConnectionError()
                        )
                }

                is ApiResult.Success -> {
                    val r = result.data
                    if (r != null) accessLevels.value = r.map {
                        TitleMessageCapsule(it.id, it.title, it.description, it.isLock)
                    }
                }
            }
        }
    }

    fun loadSeasonTitles() {
        Timber.d("getSeasonTitleList")
        // Loads only once. A filled list makes later calls do nothing, while a failure or an empty
        // answer lets the next call try again.
        if (seasonTitles.value.isNullOrEmpty()) {
            viewModelScope.launch {
                val api = ApiClient.apiService
                when (val result = api.getSeasons()) {
                    is ApiResult.NetworkError -> {
                        Timber.e("NetworkError")
                        errorEvents.value =
                            ResultEvent(SeasonTitleJson::class, result.getCommonMessage())
                    }

                    is ApiResult.HttpError -> {
                        Timber.e("error: ${result.code} , body: ${result.body}")
                        errorEvents.value =
                            ResultEvent(
                                SeasonTitleJson::class,
                                result.body ?: result.getConnectionError()
                            )
                    }

                    is ApiResult.Success -> {
                        val r = result.data
                        if (r != null) seasonTitles.value = r.map {
                            // For example, season 2 titled Intro becomes "2 - Intro"; season tiles
                            // are never shown as locked.
                            RcAdaptor1SimpleTileCapsule(id = it.id, title = "${it.season} - ${it.title}", locked = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * The accumulated topic pages, fed only through the topicPagination observer in init.
     */
    val topics = MutableLiveData<List<SummaryTopicJson>>()

    /**
     * Both stay -1 until loadLevels and loadTopics set them.
     */
    var seasonId = -1
    var level = -1

    /**
     * Starts a fresh topic list for the stored seasonId and the given level. Any bookmark or
     * search mode is left, and paging state is reset before page 1 is requested.
     */
    fun loadTopics(level: Int) {
        Timber.d("getTopicList" + ", level= $level, seasonId= $seasonId")
        endReached = false
        contentType = TopicContentType.summary
        bookmarkMode = false
        // Posting null empties topics through the observer right away, before the new page is
        // requested.
        this.topicPagination.value = null
        this.level = level
        viewModelScope.launch {
            val api = ApiClient.apiService
            val result = api.getTopicContents(seasonId, this@SummaryViewModel.level, 1)
            // An answer for a level that is no longer the chosen one is dropped.
            if (this@SummaryViewModel.level != level) return@launch
            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvents.value =
                        ResultEvent(SummaryTopicJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvents.value = ResultEvent(
                        SummaryTopicJson::class,
                        result.body ?: result.getConnectionError()
                    )
                }

                is ApiResult.Success -> {
                    val r = result.data

                    r?.let { p ->
                        if (!p.dataList.isNullOrEmpty()) {
                            // Recording the page lets loadNextPage continue from current_page + 1.
                            page = p.current_page
                            topicPagination.value = p
                            return@launch
                        }
                    }

                    // Reached when the answer has no data or an empty list, so the user sees the
                    // no-data dialog.
                    errorEvents.value = noDataEvent()

                }
            }
        }
    }

    /**
     * True while the list shows the bookmarked summaries instead of a level's topics.
     */
    var bookmarkMode = false
    val bookmarkedList = MutableLiveData<List<SummaryTopicJson>>()
    /**
     * Another name for topicPagination.
     */
    val summaryTopics get() = topicPagination
    /**
     * The last page loaded, -1 before the first.
     */
    var page = -1

    /**
     * Loads the page after the last one into topicPagination: the level's topics, or the
     * bookmarked summaries in bookmark mode (kept in bookmarkedList too).
     */
    suspend fun loadNextPage() {
        // For example, page -1 (nothing loaded) requests page 1, and page 2 requests page 3.
        val next = if (page < 1) 1 else page + 1
        Timber.d("loadNextPage, page= $next, bookmarkMode= $bookmarkMode")
        // Bookmark mode selects the bookmarks endpoint; otherwise the stored seasonId and level
        // are sent.
        val result = if (bookmarkMode) ApiClient.apiService.getContentBookmarks(next)
        else ApiClient.apiService.getTopicContents(seasonId, level, next)
        when (result) {
            is ApiResult.NetworkError -> errorEvents.value =
                ResultEvent(SummaryTopicJsonPagination::class, result.getCommonMessage())
            is ApiResult.HttpError -> errorEvents.value =
                ResultEvent(SummaryTopicJsonPagination::class, result.body ?: result.getConnectionError())
            is ApiResult.Success -> {
                // A success without data changes nothing and posts no event.
                val p = result.data ?: return
                // Only an empty first page counts as no data; an empty later page still advances
                // page and appends nothing.
                if (p.current_page == 1 && p.dataList.isEmpty()) {
                    errorEvents.value = noDataEvent()
                    return
                }
                page = p.current_page
                // Page 1 replaces the bookmark list and later pages extend it; for example, pages
                // of 5 and 3 items give 8 bookmarks.
                if (bookmarkMode) bookmarkedList.value = (if (page == 1) listOf() else bookmarkedList.value.orEmpty()) + p.dataList
                // Posting the page makes the observer append its items to topics as well.
                topicPagination.value = p
            }
        }
    }

    /** The no-data message, tagged Int::class so its dialog leaves the list. */
    private fun noDataEvent() = ResultEvent(Int::class, ErrorJson(
        CoreHelper.contextGetter().getString(R.string.error_noData_title),
        CoreHelper.contextGetter().getString(R.string.error_noData_msg),
        CoreHelper.contextGetter().getString(R.string.error_noData_btn)))

    var contentId: Int = -1
    val content = MutableLiveData<ContentJson>()
    /**
     * The loaders post their failures and the no-data and last-page messages here; getError hands
     * it to the screen.
     */
    internal val errorEvents = SingleLiveEvent<ResultEvent<*>>()

    override fun getError() = errorEvents
    override fun getContentLiveData() = content
    override fun getId() = contentId

    /**
     * Stores the id and fetches that content item with the current level, content type and query.
     */
    override fun setSubcategoryId(contentId: Int) {
        Timber.d("getContent" + ", contentId= $contentId")
        this.contentId = contentId
        viewModelScope.launch {

            val api = ApiClient.apiService

            // In search mode the season is the search filter, which may be null; otherwise it is
            // the seasonId stored by loadLevels.
            when (val result = api.getContent(
                id = this@SummaryViewModel.contentId,
                level = level,
                season = if (contentType == TopicContentType.search) searchSeasonId else seasonId,
                type = contentType,
                query = query
            )) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvents.value = ResultEvent(ContentJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvents.value =
                        ResultEvent(ContentJson::class, result.body ?: result.getConnectionError())
                }

                is ApiResult.Success -> {
                    content.value = result.data
                }
            }
        }
    }

    /**
     * Requires content to be loaded already, because the sibling ids come from it.
     */
    override fun loadSibling(next: Boolean) {
        Timber.d("getContentSibling" + ", next= $next")
        val id = if (next) content.value!!.next_id else content.value!!.previous_id

        // A missing sibling id means the current item is the first or last one, so a last-page
        // dialog is posted instead of a request.
        if (id == null) {
            errorEvents.value = ResultEvent(Int::class, ErrorJson(
                title = CoreHelper.contextGetter().getString(R.string.error_last_page_title),
                message = CoreHelper.contextGetter().getString(R.string.error_last_page_msg),
                btn = CoreHelper.contextGetter().getString(R.string.ok_txt)
            ))
        }
        else setSubcategoryId(id)
    }

    /**
     * Adds the bookmark when set is true and removes it otherwise. Returns false on a network or
     * HTTP failure without posting an error event.
     */
    override suspend fun updateBookmark(set: Boolean, id: Int): Boolean {
        Timber.d("toggleBookmark" + ", set = $set, id = $id")
        // Runs the requests in the view model's own coroutine context.
        return withContext(viewModelScope.coroutineContext) {
            var success = true

            val result = if (!set) ApiClient.apiService.removeContentBookmark(id)
            else {
                // The add request sends the id as form data; the remove request passes it
                // directly.
                val params = FormParams()
                params.put("id", id)
                ApiClient.apiService.addContentBookmark(params)
            }

            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    success = false
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    success = false
                }

                is ApiResult.Success -> {
                    // Marks the currently loaded content, so content must be present when the call
                    // succeeds.
                    content.value!!.isBookmark = set
                }
            }

            success
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SummaryViewModel> = object : Parcelable.Creator<SummaryViewModel> {
            override fun createFromParcel(source: Parcel): SummaryViewModel? {
                // Reads the marker written by writeToParcel: 1 gives a new view model with none of
                // the earlier state, and 0 gives null.
                return if (source.readInt() != 0) {
                    SummaryViewModel()
                } else null
            }

            override fun newArray(size: Int): Array<SummaryViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only a marker is written; no loaded data or ids are kept across parcelling.
        dest.writeInt(1)
    }

    /**
     * Content here can be bookmarked through updateBookmark but not shared.
     */
    override fun isBookmarkable() = true
    override fun isShareable() = false
}

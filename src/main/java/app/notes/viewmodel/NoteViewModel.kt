/*
 * Fetches a note's content and the list of note topics from the API service inside viewModelScope
 * and publishes them through LiveData. setSubcategoryId stores the id and loads content;
 * loadSibling reads the next or previous id from that loaded content and calls setSubcategoryId
 * again; updateBookmark changes the bookmark on the server and then sets the flag on the same
 * content object. Each failed load is logged and posted to messageEvent as a ResultEvent tagged
 * with the class the request concerned. The Parcelable side carries no fields, so a restored
 * instance starts empty.
 */
package app.notes.viewmodel

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import app.list.RcAdaptor1SimpleTileCapsule
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.SummaryTopicJson
import ir.meldemex.govahinameplus.model.jsonClasses.TopicContentType
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import params.FormParams
import ui.exam.base.ContentViewModel

class NoteViewModel : ContentViewModel(), Parcelable {
    val topics = MutableLiveData<List<RcAdaptor1SimpleTileCapsule>>()
    val content = MutableLiveData<ContentJson>()
    /**
     * Starts at -1; only setSubcategoryId changes it, and getId reports it.
     */
    var noteId: Int = -1
        private set
    /**
     * Carries load failures and the last-page notice from loadSibling.
     */
    val messageEvent = SingleLiveEvent<ResultEvent<*>>()

    override fun getContentLiveData() = content
    override fun getError() = messageEvent
    override fun getId() = noteId
    override fun isShareable() = false

    /**
     * Loads the note with this id, also when it is the one already asked for, so a retry after a
     * failed load sends the request again.
     */
    override fun setSubcategoryId(id: Int) {
        Timber.d("getContent, noteId= $id")
        noteId = id

        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so each branch can assign LiveData
            // values directly.
            when (val result = ApiClient.apiService.getContent(noteId, 4, null, TopicContentType.summary, null)) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messageEvent.value = ResultEvent(ContentJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    // The server's error body is used when present; the connection error message
                    // is used only when the body is null.
                    messageEvent.value = ResultEvent(ContentJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    // A successful load replaces content, which loadSibling and updateBookmark then
                    // read.
                    content.value = result.data
                }
            }
        }
    }

    override fun isBookmarkable() = true

    override fun loadSibling(next: Boolean) {
        Timber.d("getContentSibling, next= $next")
        // Example: with next = true and next_id null, the last-page notice is posted; with a
        // non-null id the whole load runs again for that id. Both branches need content to hold a
        // loaded note.
        val nextId = if (next)
            content.value!!.next_id
        else
            content.value!!.previous_id
        if (nextId == null) {
            // Tagged with Int::class rather than ContentJson::class, and built from string
            // resources through the context CoreHelper returns.
            messageEvent.value = ResultEvent(
                    Int::class,
                    ErrorJson(
                            CoreHelper.contextGetter().getString(R.string.error_last_page_title),
                            CoreHelper.contextGetter().getString(R.string.error_last_page_msg),
                            CoreHelper.contextGetter().getString(R.string.ok_txt)
                    )
            )
        } else
            setSubcategoryId(nextId)
    }

    /**
     * Returns true only when the server call succeeds. Network and HTTP failures return false
     * without posting to messageEvent. The id goes to the server, but the local flag is set on
     * whatever content is loaded now.
     */
    override suspend fun updateBookmark(set: Boolean, id: Int): Boolean {
        Timber.d("toggleBookmark, set = $set, id = $id")
        // Runs the request in viewModelScope's context, so the flag write below happens on the
        // main dispatcher.
        return withContext(viewModelScope.coroutineContext) {
            when (val result = if (!set)
                ApiClient.apiService.removeContentBookmark(id)
            else {
                // Adding sends the id as a form field, while removing passes it straight to the
                // service.
                val formParams = FormParams()
                formParams.put("id", id)
                ApiClient.apiService.addContentBookmark(formParams)
            }) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    false
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    false
                }
                is ApiResult.Success -> {
                    // Changes the ContentJson in place without assigning content.value, so
                    // observers of content are not notified.
                    content.value!!.isBookmark = set
                    true
                }
            }
        }
    }

    fun loadNoteList() {
        Timber.d("getNoteList")
        // Loaded topics are kept. A null or empty list lets the request run again, so a failed or
        // empty load can be retried.
        if (!topics.value.isNullOrEmpty()) return
        viewModelScope.launch {
            when (val result = ApiClient.apiService.getTopics(4)) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messageEvent.value = ResultEvent(SummaryTopicJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    messageEvent.value = ResultEvent(SummaryTopicJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    // A null payload leaves topics unchanged. Each topic becomes a tile built from
                    // its id, its title and false.
                    result.data?.let { data ->
                        topics.value = data.map{ RcAdaptor1SimpleTileCapsule(it.id,it.title,false) }
                    }
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // No state is parcelled; only a presence flag is written.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<NoteViewModel> {
        override fun createFromParcel(parcel: Parcel): NoteViewModel? {
            // Any non-zero flag yields a fresh instance with noteId -1 and no content, and zero
            // yields null.
            return if (parcel.readInt() != 0) NoteViewModel() else null
        }

        override fun newArray(size: Int): Array<NoteViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteViewModel> = Creator()
    }

}

package ui.exam.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import event.ResultEvent

/**
 * Shared contract for content screens: subclasses load a content by id and its neighbours, say
 * whether it can be bookmarked or shared, and hold the content LiveData and one-shot error events.
 */
abstract class ContentViewModel : ViewModel() {
    abstract fun setSubcategoryId(id: Int)
    abstract fun getId(): Int
    abstract fun getContentLiveData(): MutableLiveData<ContentJson>
    abstract fun loadSibling(next: Boolean)
    abstract fun isBookmarkable() : Boolean
    abstract fun getError(): SingleLiveEvent<ResultEvent<*>>
    abstract fun isShareable(): Boolean
    abstract suspend fun updateBookmark(set: Boolean, id: Int): Boolean
}

package ui.exam.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ir.meldemex.govahinameplus.model.jsonClasses.ContentJson
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import event.ResultEvent

/**
 * Shared contract for content screens: subclasses track the chosen subcategory id, loading state,
 * the content LiveData and one-shot error events.
 */
abstract class ContentViewModel : ViewModel() {
    abstract fun setSubcategoryId(id: Int)
    abstract fun getId(): Int
    abstract fun getContentLiveData(): MutableLiveData<ContentJson>
    abstract fun setLoading(loading: Boolean)
    abstract fun isloading() : Boolean
    abstract fun getError(): SingleLiveEvent<ResultEvent<*>>
    abstract fun isFinished(): Boolean
    abstract suspend fun checkAccess(openDialogIfDenied: Boolean, id: Int): Boolean
}

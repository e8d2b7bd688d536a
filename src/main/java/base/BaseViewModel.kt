package base

import androidx.lifecycle.MutableLiveData
import app.list.RcAdaptor1SimpleTileCapsule
import ui.exam.base.ContentViewModel

/**
 * A content view model that can also search, page by page.
 */
abstract class BaseViewModel : ContentViewModel() {
    abstract val searchResults: MutableLiveData<List<RcAdaptor1SimpleTileCapsule>>
    abstract fun search(query: String, seasonId: Int?)
    abstract fun searchNextPage()
}

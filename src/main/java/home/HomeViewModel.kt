/*
 * Loads the home screen data once per ViewModel and publishes the outcome through LiveData.
 * fetchData returns early once homeLiveData holds a result; otherwise it calls the API in
 * viewModelScope and branches on the ApiResult type. A successful response is passed to setHomeVM
 * and then posted to homeLiveData, while each failure sends a ResultEvent on errorEvent whose
 * class tag marks the kind of error.
 */
package home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.HomeJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.model.jsonClasses.PictureJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.HomeDataClass
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import ir.meldemex.govahinameplus.tools.setHomeVM
import kotlinx.coroutines.launch
import timber.log.Timber

class HomeViewModel : ViewModel() {

    val homeLiveData = MutableLiveData<HomeJson>()
    var loadingLiveData = MutableLiveData<Boolean>()
        private set
    /**
     * The KClass in each ResultEvent tells the kind: HomeJson for network and server errors,
     * LoginJson for 401, ErrorJson for other 4xx, PictureJson for a success with no data.
     */
    val errorEvent = SingleLiveEvent<ResultEvent<*>>()


    fun fetchData() {
        Timber.i("fetchData")
        // The guard checks only for a stored result, so after a failure a later call fetches
        // again.
        if (homeLiveData.value != null) return
        viewModelScope.launch {
            when (val result = ApiClient.apiService.getHome()) {
                is ApiResult.NetworkError -> {
                    loadingLiveData.value = false
                    Timber.e("NetworkError")
                    errorEvent.value = ResultEvent(HomeJson::class, result.getCommonMessage())
                }

                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    loadingLiveData.value = false
                    // 401 is tested before the 400..499 range, which also contains it, so it
                    // reaches the LoginJson branch; a 404 goes to ErrorJson and a 500 to HomeJson.
                    if (result.code == 401) {
                        // The server's body is used when present, with the connection error text
                        // as fallback.
                        val errorString = result.body ?: result.getConnectionError()
                        errorEvent.value = ResultEvent(LoginJson::class, errorString)
                    } else if (result.code in 400..499) {
                        val errorString = result.body ?: result.getConnectionError()
                        errorEvent.value = ResultEvent(ErrorJson::class, errorString)
                    } else {
                        val errorString = result.body ?: result.getConnectionError()
                        errorEvent.value = ResultEvent(HomeJson::class, errorString)
                    }
                }

                is ApiResult.Success -> {
                    val data = result.data
                    // A success with no data is reported as an ErrorJson built from string
                    // resources instead of being posted as a result.
                    if (data == null) {
                        val errorTitle =
                            CoreHelper.contextGetter().getString(R.string.error_noData_title)
                        val error = CoreHelper.contextGetter().getString(R.string.error_getData_msg)
                        val errorString = ErrorJson(errorTitle, error)
                        errorEvent.value = ResultEvent(PictureJson::class, errorString)
                        loadingLiveData.value = false
                        return@launch
                    }
                    setHomeVM(
                        HomeDataClass(
                            data.home_picture_url,
                            data.home_url,
                            data.is_purchase_remove_ads,
                            data.promote_picture_url,
                            data.promote_content,
                            data.isAdsActive
                        )
                    )
                    homeLiveData.value = data
                    // loadingLiveData ends true only on this path; every failure branch sets it
                    // false.
                    loadingLiveData.value = true
                }
            }
        }
    }



}

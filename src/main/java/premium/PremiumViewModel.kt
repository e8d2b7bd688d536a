/*
 * Holds the network state of the premium screen: it loads the FAQ list, the ad-removal checkout
 * offer and the payment link, each in viewModelScope. Successful results go to qaList,
 * premiumRequest or purchaseEvent. Every failure goes to the one resultEvent, tagged with the
 * response class so observers can tell which call failed. The market value is read lazily from the
 * build flavor and cached.
 */
package premium

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.PremiumRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.PurchaseRequestJson
import ir.meldemex.govahinameplus.model.jsonClasses.QAJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import ir.meldemex.govahinameplus.tools.getValidFlavor
import kotlinx.coroutines.launch
import app.list.RcAdaptor6ExpandableCapsule
import timber.log.Timber

class PremiumViewModel : ViewModel() {
    /**
     * This one-shot error channel is shared by all three calls. Each event carries the failed
     * response's class and an error object, which is either the server body or a generated
     * message.
     */
    val resultEvent = SingleLiveEvent<ResultEvent<*>>()
    val qaList: MutableLiveData<List<RcAdaptor6ExpandableCapsule>> = MutableLiveData<List<RcAdaptor6ExpandableCapsule>>()
    val premiumRequest = MutableLiveData<PremiumRequestJson>()
    val purchaseEvent = SingleLiveEvent<PurchaseRequestJson>()
    private val liveData = MutableLiveData<Any>()
    private var _market: String? = null

    /**
     * The first read fills _market from getValidFlavor and later reads return the cached value. If
     * getValidFlavor gives null, it is called again on the next read.
     */
    val market: String?
        get() {
            if (_market == null) _market = getValidFlavor()
            Timber.e("get _market $_market")
            return _market
        }

    fun fetchQAList() {
        Timber.d("getQAList")
        // The request is skipped when a non-empty list is already loaded, while a null or empty
        // list is fetched again.
        if (!qaList.value.isNullOrEmpty()) return
        viewModelScope.launch {
            val apiResult = ApiClient.apiService.getFaq()
            when (apiResult) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    resultEvent.value = ResultEvent(QAJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    resultEvent.value =
                        ResultEvent(QAJson::class, apiResult.body ?: apiResult.getConnectionError())
                }
                is ApiResult.Success -> {
                    // A null payload leaves qaList unchanged and reports no error either.
                    apiResult.data?.let { data ->
                        qaList.value = data.map {
                            RcAdaptor6ExpandableCapsule(0, it.title, it.description)
                        }
                    }
                }
            }
        }
    }

    fun getPremium(code: String?, market: String? = null) {
        Timber.d("getPremium, market: $market, code: $code")

        // Clearing the cache makes the market getter below recompute the value from the flavor for
        // this request.
        _market = null

        viewModelScope.launch {
            val apiResult = ApiClient.apiService.getRemoveAdsCheckout(this@PremiumViewModel.market, code)
            when (apiResult) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    resultEvent.value =
                        ResultEvent(PremiumRequestJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    resultEvent.value = ResultEvent(
                        PremiumRequestJson::class,
                        apiResult.body?.also {
                            // Server error bodies get their button text replaced with the OK
                            // label. ErrorDialogListener therefore will not refetch for them
                            // unless that label equals the retry label.
                            it.btn = CoreHelper.contextGetter().getString(R.string.ok_txt)
                        } ?: apiResult.getConnectionError())
                }
                is ApiResult.Success -> premiumRequest.value = apiResult.data
            }
        }
    }

    fun purchase(code: String?, market: String? = null) {
        Timber.d("purchase, market: $market, code: $code")

        viewModelScope.launch {
            // Unlike getPremium, this call reuses the cached market without clearing it and passes
            // server error bodies through unchanged.
            val apiResult = ApiClient.apiService.getRemoveAdsPayment(market = this@PremiumViewModel.market, code)
            when (apiResult) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    resultEvent.value =
                        ResultEvent(PurchaseRequestJson::class, apiResult.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${apiResult.code} , body: ${apiResult.body}")
                    resultEvent.value = ResultEvent(
                        PurchaseRequestJson::class,
                        apiResult.body ?: apiResult.getConnectionError()
                    )
                }
                is ApiResult.Success -> purchaseEvent.value = apiResult.data
            }
        }
    }
}

/*
 * Runs a phone-number login flow with four requests: fetch the privacy text, request a code, check
 * the code for a token, and resend the code. Each public method launches a coroutine in
 * viewModelScope and calls one ApiClient.apiService endpoint. A successful non-null payload goes
 * into that request's own LiveData, while network and HTTP failures all go to the shared messages
 * stream. Each failure event is tagged with a class: InfoJson, Int, LoginJson or String, with Int
 * used by both requestCode and checkCode's server-error branch. requestCode records the phone
 * number that requestUpdateCode later resends to, so it has to run first.
 */
package app.login.listener

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import timber.log.Timber
import params.FormParams
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.model.jsonClasses.InfoJson
import ir.meldemex.govahinameplus.model.jsonClasses.LoginJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import ir.meldemex.govahinameplus.tools.setPrefs
import kotlinx.coroutines.launch


class LoginViewModel : ViewModel() {

    val codeResult = MutableLiveData<ErrorJson>()
    val updateCodeResult = MutableLiveData<ErrorJson>()
    val loginResult = MutableLiveData<LoginJson>()
    val privacyText = MutableLiveData<String>()
    /**
     * The one failure stream shared by all four requests; the class passed to ResultEvent is the
     * only field here that tells which request and branch produced a message.
     */
    val messages = SingleLiveEvent<ResultEvent<*>>()
    /**
     * Assigned only in requestCode; until then a resend sends this initial value as phone_number.
     */
    var lastPhoneNumber = ""

    fun fetchPrivacyText() {
        Timber.d("getPrivacyText")
        // Once the text has loaded, assigning the cached value to itself re-notifies observers
        // without a second network call.
        if (privacyText.value != null) {
            privacyText.value = privacyText.value
            return
        }
        viewModelScope.launch {
            val result = ApiClient.apiService.getPrivacy()
            when (result) {
                is ApiResult.Success -> {
                    // Success with null data is dropped silently: no LiveData update and no
                    // message.
                    result.data?.let {
                        privacyText.value = it.content
                    }
                }
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messages.value =
                        ResultEvent(InfoJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    // The server's error body is shown when present; otherwise a generic
                    // connection error is built from the result.
                    messages.value =
                        ResultEvent(
                            InfoJson::class,
                            result.body ?: result.getConnectionError()
                        )
                }
            }
        }
    }

    fun requestCode(phoneNumber: String) {
        Timber.d("requestCode, phoneNumber=$phoneNumber")
        // Stored before the request is launched, so a resend targets this number even if this call
        // fails.
        lastPhoneNumber = phoneNumber
        val params = FormParams()
        params.put("phone_number", phoneNumber)
        params.put("os", "android")
        // removePrefix is case-sensitive and only strips a leading match, e.g. MANUFACTURER
        // "acme", DEVICE "acmeone" and MODEL "acme-1" give "one--1", while MODEL "Acme-1" stays
        // unchanged.
        params.put(
            "model",
            "${Build.DEVICE.removePrefix(
                Build.MANUFACTURER
            )}-${Build.MODEL.removePrefix(
                Build.MANUFACTURER
            )}"
        )
        params.put("manufacturer", Build.MANUFACTURER)
        viewModelScope.launch {
            val result = ApiClient.apiService.loginUser(params)

            when (result) {
                is ApiResult.Success -> {
                    // The response is published as-is; a failure here produces a message tagged
                    // Int, not InfoJson.
                    result.data?.let {
                        codeResult.value = it
                    }
                }
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messages.value =
                        ResultEvent(Int::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    messages.value =
                        ResultEvent(
                            Int::class,
                            result.body ?: result.getConnectionError()
                        )
                }
            }
        }
    }

    /**
     * params is passed to the service unchanged.
     */
    fun checkCode(params: FormParams) {
        // params is forwarded unchanged, so the caller must include whatever fields the token
        // endpoint needs.
        viewModelScope.launch {
            val result = ApiClient.apiService.requestToken(params)
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        // commit() writes synchronously before loginResult is set, so an observer
                        // reacting to loginResult can already read the token and login flag from
                        // preferences.
                        setPrefs()
                            .putBoolean(
                                "SP_login",
                                true
                            )
                            .putString(
                                "SP_TOKEN",
                                it.access_token
                            )
                            .putString(
                                "SP_TOKEN_TYPE",
                                it.token_type
                            )
                            .commit()
                        loginResult.value = it
                    }
                }
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messages.value =
                        ResultEvent(
                            LoginJson::class,
                            result.getCommonMessage()
                        )
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    // Code 404 or any code from 500 to 599 becomes a connection error tagged Int;
                    // every other code, such as 400 or 401, is treated as a wrong code. In that
                    // case a localized wrong-code dialog tagged LoginJson is shown and the server
                    // body is ignored.
                    when {
                        (listOf(404) + (500..599)).contains(result.code) -> {
                            messages.value =
                                ResultEvent(
                                    Int::class,
                                    result.getConnectionError()
                                )
                        }
                        else -> {
                            messages.value =
                                ResultEvent(
                                    LoginJson::class,
                                    ErrorJson(
                                        title = CoreHelper.contextGetter()
                                            .getString(R.string.wrong_code_title),
                                        message = CoreHelper.contextGetter()
                                            .getString(R.string.wrong_code_msg),
                                        btn = CoreHelper.contextGetter()
                                            .getString(R.string.ok_txt)
                                    )
                                )
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes no argument and relies on lastPhoneNumber from the last requestCode call.
     */
    fun requestUpdateCode() {
        Timber.d("requestUpdateCode")
        val params = FormParams()
        params.put("phone_number", lastPhoneNumber)

        viewModelScope.launch {
            val result = ApiClient.apiService.resendCode(params)
            when (result) {
                is ApiResult.Success -> {
                    result.data?.let {
                        // Published to updateCodeResult rather than codeResult, so observers can
                        // tell a resend from the first send.
                        updateCodeResult.value = it
                    }
                }
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    messages.value =
                        ResultEvent(String::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    messages.value =
                        ResultEvent(
                            String::class,
                            result.body ?: result.getConnectionError()
                        )
                }
            }
        }
    }
}

/*
 * Turns a raw Retrofit response or failure into an ApiResult. It always hands that on through the
 * wrapped callback's onResponse as a successful Response, so callers branch on ApiResult. Codes
 * 200 to 399 become Success with the decoded body, and other codes become HttpError.
 */
package app.callresult

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import ir.meldemex.govahinameplus.R
import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson
import ir.meldemex.govahinameplus.tools.CoreHelper
import timber.log.Timber
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class ResultCallback(
        val delegate: ResultCall<Any>,
        val callback: Callback<ApiResult<Any>>
) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val code = response.raw().code
        val result: ApiResult<Any> = if (code !in 200..399) {
            try {
                val context: Context = CoreHelper.contextGetter()
                when (code) {
                    // 401 and every 5xx code get fixed local messages. Any other error code, such
                    // as 404, is parsed from the server's error body.
                    401 ->
                        ApiResult.HttpError(code, ErrorJson(
                                context.getString(R.string.error_401_title),
                                context.getString(R.string.error_401_msg),
                                context.getString(R.string.error_getData_btn)
                        ) )
                    in 500..599 ->
                        ApiResult.HttpError(code, ErrorJson(
                                context.getString(R.string.error_500_title),
                                context.getString(R.string.error_500_msg),
                                context.getString(R.string.error_getData_btn)
                        ) )
                    else ->
                        ApiResult.HttpError(code, Gson().fromJson(response.errorBody()?.string(), ErrorJson::class.java))
                }
            } catch (e: JsonSyntaxException) {
                // A malformed error body still yields an HttpError carrying the code, just without
                // an ErrorJson.
                Timber.d("jsonParse Error: $e")
                ApiResult.HttpError(code)
            }
        } else {
            ApiResult.Success(response.body())
        }

        callback.onResponse(delegate, Response.success(result))
    }

    /**
     * IO failures become NetworkError, and any other throwable becomes HttpError with no code.
     */
    override fun onFailure(call: Call<Any>, throwable: Throwable) {
        val result: ApiResult<Any> =
                if (throwable is IOException) ApiResult.NetworkError
                else ApiResult.HttpError(null)

        callback.onResponse(delegate, Response.success(result))
    }
}

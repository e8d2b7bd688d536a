/*
 * Adapts a Retrofit Call of one type to a Call of another. State, cancellation, request and
 * timeout are forwarded to the wrapped call, while execute and enqueue pass results through
 * ResultCallback so they arrive as ApiResult.
 */
package app.callresult

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

abstract class CallDelegate<TIn, TOut>(
        val delegate: Call<TIn>
) : Call<TOut> {

    override fun isExecuted() = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun request(): Request = delegate.request()
    override fun isCanceled() = delegate.isCanceled
    override fun timeout(): Timeout = delegate.timeout()

    /**
     * Runs the call here and now; the response or failure is turned into an ApiResult by
     * ResultCallback, as enqueue does.
     */
    final override fun execute(): Response<TOut> {
        // Relies on this instance being a ResultCall, so the wrapped call can be handed to
        // ResultCallback as Call<Any>.
        val call = this as ResultCall<Any>
        var result: Response<ApiResult<Any>>? = null
        val callback = ResultCallback(call, object : Callback<ApiResult<Any>> {
            override fun onResponse(c: Call<ApiResult<Any>>, response: Response<ApiResult<Any>>) { result = response }
            override fun onFailure(c: Call<ApiResult<Any>>, t: Throwable) {}
        })
        try {
            // ResultCallback reports failures through onResponse too, so result is set on both
            // paths. An exception other than IOException escapes execute.
            callback.onResponse(call.delegate, call.delegate.execute())
        } catch (e: IOException) {
            callback.onFailure(call.delegate, e)
        }
        return result as Response<TOut>
    }
    final override fun clone() = ResultCall(delegate.clone()) as Call<TOut>
    final override fun enqueue(callback: Callback<TOut>) {
        val call = this as ResultCall<Any>
        call.delegate.enqueue(ResultCallback(call, callback as Callback<ApiResult<Any>>))
    }
}

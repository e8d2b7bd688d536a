package app.callresult

import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback

abstract class CallDelegate<TIn, TOut>(
        val delegate: Call<TIn>
) : Call<TOut> {

    override fun isExecuted() = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun request(): Request = delegate.request()
    /**
     * Both final methods cast to ResultCall, so this class only works as ResultCall's base.
     */
    final override fun clone() = ResultCall(delegate.clone()) as Call<TOut>
    final override fun enqueue(callback: Callback<TOut>) {
        val call = this as ResultCall<Any>
        // Every response or failure goes through ResultCallback, which turns it into an ApiResult.
        call.delegate.enqueue(ResultCallback(call, callback as Callback<ApiResult<Any>>))
    }
}

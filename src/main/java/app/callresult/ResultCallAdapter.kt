/*
 * Tells Retrofit which body type to decode, and wraps each created Call in a ResultCall.
 */
package app.callresult

import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ResultCallAdapter(
        val responseType: Type
) : CallAdapter<Any, Any> {

    override fun responseType() = responseType

    override fun adapt(call: Call<Any>) = ResultCall(call)

}

package app.callresult

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResultCallAdapterFactory : CallAdapter.Factory() {
    /**
     * Returning null lets Retrofit try the next factory for types this one does not handle.
     */
    override fun get(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // suspend functions wrap the response type in `Call`
        if (getRawType(type) != Call::class.java) {
            return null
        }

        // get the response type inside the `ApiResult` type
        val wrappedType = getParameterUpperBound(0, type as ParameterizedType)
        if (getRawType(wrappedType) != ApiResult::class.java) {
            return null
        }

        // the response type is ApiResult<out Foo> and should be extracted
        val responseType = getParameterUpperBound(0, wrappedType as ParameterizedType)

        // create ResultCallAdapter
        return ResultCallAdapter(responseType)
    }
}

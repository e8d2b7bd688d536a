/*
 * Fixes CallDelegate's output type to ApiResult of the wrapped body type.
 */
package app.callresult

import retrofit2.Call

class ResultCall<T>(delegate: Call<T>) :
    CallDelegate<T, ApiResult<T>>(delegate)

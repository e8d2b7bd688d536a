package app.callresult

import ir.meldemex.govahinameplus.model.jsonClasses.ErrorJson

/**
 * What every ApiService call returns: ResultCallback turns each response or failure into one of these.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T?) : ApiResult<T>()
    data class HttpError(val code: Int?, val body: ErrorJson? = null) : ApiResult<Nothing>()
    object NetworkError : ApiResult<Nothing>()
}

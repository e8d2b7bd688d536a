package logging

import timber.log.Timber

/**
 * The app's logger, over Timber.
 */
object Logger2 {
    val instance = this

    fun log(message: String) = Timber.d(message)
    fun log(priority: Int, throwable: Throwable?, message: String) = Timber.log(priority, throwable, message)
    fun debug(message: String) = Timber.d(message)
    fun d(message: String) = Timber.d(message)
    fun logInfo(message: String) = Timber.i(message)
    fun error(message: String) = Timber.e(message)
    fun e(message: String) = Timber.e(message)
    fun logError(message: String) = Timber.e(message)
}

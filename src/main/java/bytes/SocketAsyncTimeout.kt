/*
 * Enforces an okio timeout on a socket. When the watchdog fires, timedOut closes the socket so
 * blocked reads and writes fail, and callers receive the SocketTimeoutException built here.
 */
package bytes

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import java.util.logging.Logger

internal class SocketAsyncTimeout(
    val socket: Socket
) : AsyncTimeout() {
    val logger: Logger = Logger.getLogger("okio.Okio")

    /**
     * The cause, when given, is attached so the underlying IO failure stays in the stack trace.
     */
    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            // Any Exception from close is logged, not rethrown.
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // Only assertion errors recognized by the check are logged; others propagate.
            if (ByteChecks.isAndroidGetsocknameError(e)) {
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}

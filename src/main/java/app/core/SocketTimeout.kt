/*
 * An Okio AsyncTimeout bound to one socket. When the watchdog fires, timedOut closes the socket,
 * which unblocks any read or write waiting on it. The resulting failure is reported as a
 * SocketTimeoutException("timeout") carrying the original cause when there is one.
 */
package app.core

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import okio.AsyncTimeout

private class SocketTimeout(
  private val socket: Socket,
) : AsyncTimeout() {
  override fun newTimeoutException(cause: IOException?): IOException {
    return SocketTimeoutException("timeout").apply {
      if (cause != null) {
        initCause(cause)
      }
    }
  }

  override fun timedOut() {
    try {
      // Close failures are logged rather than thrown, because this runs on the watchdog rather
      // than the caller's thread.
      socket.close()
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
      // An AssertionError is logged only when isAndroidGetsocknameError is true; any other
      // AssertionError is rethrown.
      if (!e.isAndroidGetsocknameError) throw e
      logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    }
  }
}

package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import okhttp3.internal.Util
import okhttp3.internal.platform.Platform
import okio.AsyncTimeout

/** A timeout that closes the socket once it has timed out.  */
internal class SocketTimeout(private val socket: Socket) : AsyncTimeout() {
    override fun newTimeoutException(cause: IOException?): IOException {
        // The cause, when given, is chained so the original failure stays in the stack trace.
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun timedOut() {
        // A failing close is logged, not thrown.
        try {
            socket.close()
        } catch (e: Exception) {
            Platform.get().log(Platform.WARN, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // An AssertionError is logged only when it is Android's getsockname failure; any other is rethrown.
            if (!Util.isAndroidGetsocknameError(e)) throw e
            Platform.get().log(Platform.WARN, "Failed to close timed out socket $socket", e)
        }

    }
}

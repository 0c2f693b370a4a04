package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/** A timeout that closes the socket once it has timed out.  */
internal class SocketTimeout(private val socket: Socket) : to() {
    override fun t(cause: IOException?): IOException {
        // The cause, when given, is chained so the original failure stays in the stack trace.
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun x() {
        // A failing close is logged, not thrown.
        try {
            socket.close()
        } catch (e: Exception) {
            gp.a().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // An AssertionError is logged only when fp.e accepts it; any other is rethrown.
            if (!fp.e(e)) throw e
            gp.a().log(Level.WARNING, "Failed to close timed out socket $socket", e)
        }

    }
}

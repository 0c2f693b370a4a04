package unnamed

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * A sink that never throws IOExceptions, even if the underlying sink does. Instead, the exception is
 * routed to a handler.
 */
internal open class ErrorHandlingSink(delegate: Sink, private val onException: (exception: IOException) -> Unit) : ForwardingSink(delegate) {
    /**
     * Once true it never resets, so after the first failure every later call is a no-op.
     */
    private var failed: Boolean = false

    override fun close() {
        // After a failure, close is skipped, so super.close() is not called again.
        if (failed) return
        try {
            super.close()
        } catch (e: IOException) {
            failed = true
            // The handler runs once, on the first failure only.
            onException(e)
        }
    }

    override fun flush() {
        if (failed) return
        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }

    override fun write(source: Buffer, byteCount: Long) {
        if (failed) {
            // After a failure the bytes are not passed to super.write; source.skip(byteCount) is
            // called instead.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }
}

/*
 * Sink that discards every written byte by skipping it in the source buffer; close and flush do
 * nothing.
 */
package unnamed

import okio.Buffer
import okio.Sink
import okio.Timeout

internal class SkipSink : Sink {

    override fun close() {
    }

    override fun flush() {
    }

    override fun timeout(): Timeout {
        return Timeout.NONE
    }

    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }
}

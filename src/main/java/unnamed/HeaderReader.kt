/*
 * Reads header lines from the source until an empty line and collects them into Headers. All lines
 * share one 256 KiB budget: each line's length is subtracted, and readUtf8LineStrict throws
 * EOFException when no newline falls within what remains.
 */
package unnamed

import java.io.EOFException
import okhttp3.Headers
import okhttp3.internal.Internal
import okio.BufferedSource

class HeaderReader(private val source: BufferedSource) {
    private var headerLimit = 256 * 1024L

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = run {
            val builder = Headers.Builder()
            while (true) {
                val line = readLine()

                if (line.isEmpty()) {
                    break
                }

                Internal.instance.addLenient(builder, line)
            }
            builder
        }
        return result.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(headerLimit)
        headerLimit -= line.length.toLong()
        return line
    }
}

package unnamed

import java.io.EOFException

class HeaderReader(private val source: BufferedSource) {
    /**
     * A single 256 KiB budget covers all header lines together. Each line read lowers it.
     */
    private var headerLimit = 256 * 1024L

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = run {
            val builder = Headers.Builder()
            while (true) {
                val line = readLine()

                // An empty line ends the header block.
                if (line.isEmpty()) {
                    break
                }

                builder.b(line)
            }
            builder
        }
        return result.d()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.F(headerLimit)
        headerLimit -= line.length.toLong()
        return line
    }
}

package unnamed

import java.io.Closeable
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.internal.Util.bomAwareCharset
import okhttp3.internal.Util.closeQuietly
import okio.Buffer
import okio.BufferedSource

/*
* Simple object wrapper for response data
* */

abstract class ResponseBody : Closeable {

    /**
     * Content type of the body, may be null.
     */
    abstract fun contentType(): MediaType?

    /**
     * Returns the number of bytes of the body.
     */
    abstract fun contentLength(): Long

    /** Source of the response body. */
    abstract fun source(): BufferedSource

    /**
     * Closing the body closes its source, and any error from that close is ignored.
     */
    override fun close() = closeQuietly(source())

    /**
     * Returns the response as a string decoded with the charset of the content type, or UTF-8
     * if there is none. The source is closed afterwards.
     */
    fun string(): String {
        val source = source()
        // use closes the source even when reading throws, so string() can be called only once.
        return source.use {
            it.readString(bomAwareCharset(it, charset()))
        }
    }


    private fun charset(): Charset {
        val contentType = contentType()
        // UTF-8 is used when there is no content type or it names no charset.
        return contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
    }


    companion object {

        /**
         * Returns a new response body that transmits this source.
         */
        @JvmStatic
        @JvmName("create")
        fun BufferedSource.asResponseBody(contentType: MediaType?, contentLength: Long) : ResponseBody {

            // Captured because inside the anonymous object, this would refer to the new
            // ResponseBody.
            val source = this
            return object : ResponseBody() {
                override fun contentType() = contentType

                override fun contentLength() = contentLength

                override fun source() = source
            }
        }

        @JvmStatic
        @JvmName("create")
        fun ByteArray.toResponseBody(contentType: MediaType? = null): ResponseBody {

            // The bytes are written into a new buffer, and the length is the array size, so a
            // 5-byte array gives contentLength 5.
            val buffer = Buffer().also { it.write(this) }

            return buffer.asResponseBody(contentType, size.toLong())
        }

        /**
         * @param content Source of data.
         * @param contentType Form type of data.
         * @param contentLength Length of data.
         */
        @Deprecated(
            message = "Moved to extension function. Put the 'content' argument first to fix Java",
            replaceWith = ReplaceWith(
                expression = "content.asResponseBody(contentType, contentLength)",
                imports = ["okhttp3.ResponseBody.Companion.asResponseBody"]
            ),
            level = DeprecationLevel.WARNING
        )
        /**
         * JvmStatic lets Java call this as ResponseBody.createFromSource.
         */
        @JvmStatic
        fun createFromSource(
            contentType: MediaType?,
            contentLength: Long,
            content: BufferedSource
        ) = content.asResponseBody(contentType, contentLength)
    }
}

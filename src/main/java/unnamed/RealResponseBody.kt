package unnamed

import okhttp3.MediaType
import okio.BufferedSource

/**
 * A body read from source, of the given length; a null contentTypeString gives no content type.
 */
class RealResponseBody(
    private val contentTypeString: String?,
    private val contentLength: Long,
    private val source: BufferedSource
) : ResponseBody() {

    override fun contentType(): MediaType? =
        contentTypeString?.let { MediaType.parse(it) }

    override fun contentLength(): Long = contentLength

    override fun source(): BufferedSource = source
}

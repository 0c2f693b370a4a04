package unnamed

import okhttp3.MediaType
import okio.BufferedSource

/**
 * contentLength reports id; a null name gives no content type.
 */
class StoredFormRecord(
    private val name: String?,
    private val id: Long,
    private val source: BufferedSource
) : ResponseBody() {

    override fun contentType(): MediaType? =
        name?.let { MediaType.parse(it) }

    override fun contentLength(): Long = id

    override fun source(): BufferedSource = source
}

package unnamed

/**
 * contentLength reports id; a null name gives no content type.
 */
class StoredFormRecord(
    private val name: String?,
    private val id: Long,
    private val source: BufferedSource
) : ResponseBody() {

    override fun contentType(): MediaType? =
        name?.let { MediaType.f.b(it) }

    override fun contentLength(): Long = id

    override fun source(): BufferedSource = source
}

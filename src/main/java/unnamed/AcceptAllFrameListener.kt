package unnamed

internal class AcceptAllFrameListener : FrameListener {
    override fun onRequestHeaders(streamId: Int, requestHeaders: MutableList<Header>): Boolean {
        return true
    }

    override fun onResponseHeaders(
        streamId: Int,
        responseHeaders: MutableList<Header>,
        inFinished: Boolean
    ): Boolean {
        return true
    }

    override fun onRstStream(streamId: Int, errorCode: ErrorCode) { }

    override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {

        // The payload is still read off the source and dropped, exactly length bytes, before the
        // frame is accepted.
        source.skip(length.toLong())

        return true
    }
}

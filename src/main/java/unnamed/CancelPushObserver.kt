package unnamed

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okhttp3.internal.http2.PushObserver
import okio.BufferedSource

internal class CancelPushObserver : PushObserver {
    override fun onRequest(streamId: Int, requestHeaders: MutableList<Header>): Boolean {
        return true
    }

    override fun onHeaders(
        streamId: Int,
        responseHeaders: MutableList<Header>,
        inFinished: Boolean
    ): Boolean {
        return true
    }

    override fun onReset(streamId: Int, errorCode: ErrorCode) { }

    override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {

        // The payload is still read off the source and dropped, exactly length bytes, before the
        // pushed stream is cancelled.
        source.skip(length.toLong())

        return true
    }
}

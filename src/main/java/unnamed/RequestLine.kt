package unnamed

import java.net.Proxy
import okhttp3.HttpUrl
import okhttp3.Request

/** Request target (the URL to operate on) and its HTTP version.  */
internal object RequestLine  {
    /**
     * Returns true if the request line carries the whole URL, like "GET http://…/index.html",
     * instead of only the target, like "GET /index.html". The whole URL is only sent for a
     * request that is not HTTPS and goes through an HTTP proxy.
     */
    private fun isAbsoluteForm(request: Request, proxyType: Proxy.Type): Boolean {
        // The proxy type alone doesn't decide the form: the request must also not be HTTPS.
        return !request.isHttps && proxyType == Proxy.Type.HTTP
    }

    /** Returns the request status line, like "GET / HTTP/1.1".  */
    fun buildRequestLine(request: Request, proxyType: Proxy.Type): String {
        val requestLine = StringBuilder()
        requestLine.append(request.method())
        requestLine.append(' ')

        // Otherwise only the path and query from buildRequestTarget are written.
        if (isAbsoluteForm(request, proxyType)) {
            requestLine.append(request.url())
        } else {
            requestLine.append(buildRequestTarget(request.url()))
        }

        // The version is always HTTP/1.1, whatever the request or proxy type.
        requestLine.append(" HTTP/1.1")
        return requestLine.toString()
    }

    /** Returns the encoded path, followed by the encoded query if there is one. */
    fun buildRequestTarget(url: HttpUrl): String {
        val fileString = url.encodedPath()
        val query = url.encodedQuery()
        // A null query drops the '?', but an empty query still leaves a trailing '?'.
        return if (query != null) "$fileString?$query" else fileString
    }
}

package unnamed

import java.io.IOException

/**
 * An attempt to connect to a route failed.
 */
class RouteException(
        /** The first exception thrown when connecting.  */
        val firstConnectException: IOException)
    : RuntimeException(firstConnectException) {

    /** The most recent exception thrown when connecting.  */
    var lastConnectException: IOException = firstConnectException
        private set

    fun addConnectException(e: IOException) {
        // Later failures are attached as suppressed to the first, which stays the cause, while the
        // newest one is kept separately.
        firstConnectException.addSuppressed(e)
        lastConnectException = e
    }
}

package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * A TLS provider's support for the sockets it made (ConscryptPlatform): whether it is usable here,
 * and the ALPN protocols of its sockets. The served OkHttp (3.14) has no such per-socket type.
 */
interface SocketPlatform {

    fun isSupported(): Boolean

    fun isConscryptSocket(sslSocket: SSLSocket): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)
}

/**
 * Where a [SocketPlatform] is picked by the socket in hand.
 */
object SocketPlatformRegistry {

    /** Makes the [SocketPlatform] for the sockets it matches. */
    interface PlatformFactory {

        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun createPlatform(sslSocket: SSLSocket): SocketPlatform
    }
}

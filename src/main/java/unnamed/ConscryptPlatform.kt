/*
 * Applies Conscrypt's TLS extensions to a socket: session tickets and ALPN protocol names before
 * the handshake, and the negotiated protocol afterwards. Each operation first checks that the
 * socket is a Conscrypt socket, and otherwise does nothing or returns null. The companion holds
 * one shared factory that matches Conscrypt sockets and creates instances.
 */
package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import org.conscrypt.Conscrypt

/* Socket support for Conscrypt's TLS extensions. */
class ConscryptPlatform : SocketPlatform {
  override fun isConscryptSocket(sslSocket: SSLSocket): Boolean {
    return Conscrypt.isConscrypt(sslSocket)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return when {
      isConscryptSocket(sslSocket) -> {
        Conscrypt.getApplicationProtocol(sslSocket)
      }
      else -> null
    }
  }

  override fun isSupported(): Boolean {
    // Support is judged by whether OkHttp's own Conscrypt platform can be built, attempted anew on
    // each call.
    return okhttp3.internal.platform.ConscryptPlatform.buildIfSupported() != null
  }

  override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    if (isConscryptSocket(sslSocket)) {
      val useSessionTickets = true
      Conscrypt.setUseSessionTickets(sslSocket, useSessionTickets)
      // OkHttp's Platform turns the Protocol list into the ALPN name strings Conscrypt expects.
      val protocolNames = Platform.alpnProtocolNames(protocols)
      Conscrypt.setApplicationProtocols(
          sslSocket,
          protocolNames.toTypedArray()
      )
    }
  }
  companion object {
    // Creates a platform for sockets that are Conscrypt sockets while Conscrypt is supported.
    private val factory = object : SocketPlatformRegistry.PlatformFactory {
      override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        // The support check runs before the socket check, so no socket matches while Conscrypt is
        // unsupported.
        return okhttp3.internal.platform.ConscryptPlatform.buildIfSupported() != null &&
            Conscrypt.isConscrypt(sslSocket)
      }

      override fun createPlatform(sslSocket: SSLSocket): SocketPlatform {
        return ConscryptPlatform()
      }
    }

    fun getFactory(): SocketPlatformRegistry.PlatformFactory {
      return factory
    }
  }
}

/*
 * Validates a server certificate chain through the platform's X509TrustManagerExtensions and
 * returns the chain that it trusts for the hostname. A rejected chain is rethrown as
 * SSLPeerUnverifiedException. Two instances are equal only when they wrap the very same trust
 * manager object. Instances are built through Factory.create, which returns null if the extensions
 * cannot be built.
 */
package unnamed

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

internal class AndroidCertificateCleaner(
  private val trustManager: X509TrustManager,
  private val x509TrustManagerExtensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

  /**
   * The cast treats every element as an X509Certificate, and the returned list comes straight from
   * the platform check.
   */
  override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
    try {
      @Suppress("UNCHECKED_CAST")
      val wrappedCertificateList = x509TrustManagerExtensions.checkServerTrusted(
          (chain as List<X509Certificate>).toTypedArray(), "RSA", hostname)
      return wrappedCertificateList
    } catch (ce: CertificateException) {
      // The peer-unverified exception carries the original message, and initCause keeps the
      // CertificateException for callers that inspect causes.
      val newException = SSLPeerUnverifiedException(ce.message)
      newException.initCause(ce)
      throw newException
    }
  }

  /**
   * Identity-based hashing matches equals, which compares trust managers with ===.
   */
  override fun hashCode(): Int =
          System.identityHashCode(trustManager)

  override fun equals(other: Any?): Boolean {
    if (other is AndroidCertificateCleaner && other.trustManager === this.trustManager)
      return true

    return false
  }

  companion object Factory {
    fun create(trustManager: X509TrustManager): AndroidCertificateCleaner? {
      return try {
        val wrappedTrustManagerExtensions = X509TrustManagerExtensions(trustManager)
        AndroidCertificateCleaner(trustManager, wrappedTrustManagerExtensions)
      } catch (iae: IllegalArgumentException) {
        null
      }
    }
  }
}

/*
 * Abstracts host name resolution; SYSTEM forwards each lookup to OkHttp's system resolver.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.jvm.JvmField;

public interface Dns {
   @JvmField
   Dns SYSTEM = okhttp3.Dns.SYSTEM::lookup;

   List<InetAddress> lookup(String hostname) throws UnknownHostException;
}

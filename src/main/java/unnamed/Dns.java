package unnamed;

import java.net.InetAddress;
import java.util.List;

import kotlin.jvm.JvmField;

public interface Dns {
   @JvmField
   Dns SYSTEM = new SystemDns();

   List<InetAddress> lookup(String hostname);
}

package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.internal.connection.RealConnectionPool

class ConnectionPool(val delegate: RealConnectionPool) {
  constructor(maxSize: Int, duration: Long, timeUnit: TimeUnit) :
    this(RealConnectionPool(maxSize, duration, timeUnit))

  /**
   * Defaults: at most 5 idle connections, each kept alive for 5 minutes.
   */
  constructor() : this(5, 5, TimeUnit.MINUTES)
}

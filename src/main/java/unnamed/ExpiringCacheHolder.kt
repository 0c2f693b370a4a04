package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.internal.connection.RealConnectionPool

class ExpiringCacheHolder(val delegate: RealConnectionPool) {
  constructor(maxSize: Int, duration: Long, timeUnit: TimeUnit) :
    this(RealConnectionPool(maxSize, duration, timeUnit))

  /**
   * Defaults: at most 5 entries, each expiring after 5 minutes.
   */
  constructor() : this(5, 5, TimeUnit.MINUTES)
}

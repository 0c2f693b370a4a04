package unnamed

import java.util.concurrent.TimeUnit

class ExpiringCacheHolder(val delegate: ExpiringCache) {
  constructor(maxSize: Int, duration: Long, timeUnit: TimeUnit) :
    this(ExpiringCache(TaskScheduler.INSTANCE, maxSize, duration, timeUnit))

  /**
   * Defaults: at most 5 entries, each expiring after 5 minutes.
   */
  constructor() : this(5, 5, TimeUnit.MINUTES)
}

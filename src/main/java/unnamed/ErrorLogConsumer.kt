/*
 * Passes each Throwable it receives to AppLogger.exception as an Rx error handler.
 */
package unnamed

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        AppLogger.exception(error)
    }
}

/*
 * Logs only an error's message text, without its stack trace.
 */
package unnamed

import io.reactivex.functions.Consumer

internal object MessageErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t.message)
    }
}

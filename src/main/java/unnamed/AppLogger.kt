/*
 * Maps many alias names onto a few methods, all logging under one tag, so call sites with
 * different naming habits end up in the same output.
 */
package unnamed

import android.util.Log
import io.sentry.Sentry

/**
 * The app's logging facade: messages go to android.util.Log; report() also sends the throwable to Sentry.
 */
object AppLogger {
    /**
     * Every method logs under this single tag, so filtering the device log on it shows all of the
     * app's messages.
     */
    private const val TAG = "Socodevi"

    fun debug(message: String) { Log.d(TAG, message) }
    fun debug(t: Throwable) { Log.d(TAG, t.message, t) }
    fun info(message: String) { Log.i(TAG, message) }
    fun info(t: Throwable) { Log.i(TAG, t.message, t) }
    fun warn(message: String) { Log.w(TAG, message) }
    /**
     * Unlike the other Throwable overloads, this one passes no separate message and hands Log only
     * the throwable.
     */
    fun warn(t: Throwable) { Log.w(TAG, t) }
    fun warning(message: String) = warn(message)
    fun notice(message: String) = info(message)
    fun log(message: String) = debug(message)
    fun log(format: String, arg: Any?) = debug(String.format(format, arg))
    fun logMessage(message: String) = debug(message)
    fun logWarning(t: Throwable) = warn(t)
    /**
     * toString on a null message gives the text "null", so a null message is logged as that text
     * instead of failing.
     */
    fun error(message: String?) { Log.e(TAG, message.toString()) }
    fun error(t: Throwable) { Log.e(TAG, t.message, t) }
    fun error(t: Throwable, message: String) { Log.e(TAG, message, t) }
    fun logError(message: String) = error(message)
    fun logError(t: Throwable) = error(t)
    fun exception(t: Throwable) = error(t)
    fun logException(t: Throwable, message: String) = error(t, message)
    fun logThrowable(t: Throwable) = error(t)

    /**
     * The only method that sends anything to Sentry. It logs locally first, then captures the
     * exception.
     */
    fun report(t: Throwable) {
        error(t)
        Sentry.captureException(t)
    }

    // The short forms (an RxJava error Consumer takes AppLogger::d).
    fun d(t: Throwable) = debug(t)
    fun i(message: String) = info(message)
    /**
     * Accepts null like error(String?), so it fits callers whose message may be missing.
     */
    fun e(message: String?) = error(message)
    fun e(t: Throwable) = error(t)
    fun e(t: Throwable, message: String) = error(t, message)
}

/*
 * Logs each throwable it receives through AppLogger.e with a fixed message.
 */
package com.dordevia.socodevi

import io.reactivex.functions.Consumer
import unnamed.AppLogger

internal object UnknownErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.e(throwable, "An unknown error occurred")
    }
}

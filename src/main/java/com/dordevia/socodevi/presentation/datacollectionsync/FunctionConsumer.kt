package com.dordevia.socodevi.presentation.datacollectionsync

import io.reactivex.functions.Consumer

// Adapts a Kotlin function to an RxJava Consumer.
internal class FunctionConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    /**
     * Calls the function directly, so its exceptions propagate to RxJava unchanged.
     */
    override fun accept(t: T) = this.callback(t)
}

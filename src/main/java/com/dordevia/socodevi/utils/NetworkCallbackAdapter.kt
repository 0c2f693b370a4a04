package com.dordevia.socodevi.utils

import android.net.ConnectivityManager
import android.net.Network

/**
 * A simple network callback, which only has the on available, on unavailable
 * and on lost networks states, instead of the multiple [ConnectivityManager.NetworkCallback]
 * funcions which can be implemented, this just keeps track of the state via a boolean passed
 * to a receiver method and can be adapted in such way.
 */
class NetworkCallbackAdapter internal constructor(private val callback: (Boolean) -> Unit) : ConnectivityManager.NetworkCallback() {

    /**
     * Fires once per matching network. When several networks match, losing one reports false while
     * another may still be up.
     */
    override fun onAvailable(network: Network) {
        this.callback.invoke(true)
    }

    override fun onLost(network: Network) {
        this.callback.invoke(false)
    }

    /**
     * Reports false, the same as onLost.
     */
    override fun onUnavailable() {
        this.callback.invoke(false)
    }
}

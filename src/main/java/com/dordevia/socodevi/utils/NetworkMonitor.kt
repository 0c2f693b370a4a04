package com.dordevia.socodevi.utils

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build

/**
 * Allows registering a callback invoked whenever the network
 * availability status changes.
 *
 * @param context In order to obtain the connectivity manager by context.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NetworkMonitor(context: Context) {

    /**
     * Connectivity manager for checking status of network.
     */
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Internal reference to the callback, registered using
     * another method.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Assigns a callback adapter with a function to invoke whenever the network
     * availability is changed, this value is a boolean which will be true if
     * a network is available and false otherwise.
     * @param callback Boolean -> () method to invoke in such case and have it
     * as a reference to check.
     */
    fun setAvailabilityCallback(callback: (Boolean) -> Unit) {
        // This replaces the stored reference. Unregister any callback registered earlier first, or
        // unregister() can no longer reach it.
        this.networkCallback = NetworkCallbackAdapter(callback)
    }

    /**
     * Wrapper of [ConnectivityManager.registerNetworkCallback]
     * for the current value of [networkCallback].
     */
    fun register() {
        // Nothing is registered until a callback has been set.
        if (this.networkCallback != null) {
            // The request names no transport, so Wi-Fi, cellular and any other transport all
            // trigger the callback.
            val builder = NetworkRequest.Builder().build()
            this.connectivityManager.registerNetworkCallback(builder, this.networkCallback!!)
        }
    }

    /**
     * Wrapper of [ConnectivityManager.unregisterNetworkCallback]
     * for the current value of [networkCallback].
     */
    fun unregister() {
        if (this.networkCallback != null) {
            // Pair this with an earlier register(). The callback passed must currently be
            // registered with the manager.
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback!!)
        }
    }
}

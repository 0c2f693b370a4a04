package com.dordevia.socodevi.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Class with helper methods for checking network
 * capabilities of the device.
 */
class NetworkChecks {

    companion object ConnectivityHelper {

        /**
         * Checks if device can access the internet over a WiFi or Cellular connection, it
         * checks, per the current SDK version depending on the minimum of the project,
         * whether if there is the possibility to connect using a Wi-Fi or a Cellular
         * connection.
         * @param context The context in whichever we are checking for network.
         * @return True if either Wi-Fi or Cellular networks are available and enabled
         * for establish connection.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // activeNetwork and getNetworkCapabilities need API 23. Older devices use the
            // deprecated NetworkInfo.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                val networkInfo = cm.activeNetworkInfo;
                // Only Wi-Fi and mobile types count. Ethernet or Bluetooth connections return
                // false here.
                return (networkInfo != null &&
                        networkInfo.isConnected &&
                        (networkInfo.type == ConnectivityManager.TYPE_WIFI ||
                                networkInfo.type == ConnectivityManager.TYPE_MOBILE))
            } else {
                // Null when the device has no default network.
                val nw = cm.activeNetwork
                if (nw != null) {
                    // Can be null if the network disconnects between the two calls.
                    val actNw = cm.getNetworkCapabilities(nw)
                    if (actNw != null) {
                        // Only the transport is checked, not whether the internet is reachable. A
                        // Wi-Fi network behind a login page still returns true.
                        return actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI
                        )
                    }
                }
            }

            // Return false if no network connectivity was
            // found through any of the previous checks,
            return false
        }


    }
}

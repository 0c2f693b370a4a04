/*
 * Obtains a single GPS location fix and hands it to a callback supplied by the caller. start
 * checks the fine-location permission, registers a listener with the system LocationManager and
 * returns whether it started. The listener reports the first location it receives and then
 * unregisters itself. stop unregisters the listener early when no fix has arrived, and does
 * nothing if start never created one.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat

class SimpleLocationHelper(
    private val context: Context,
    private val callback: LocationCallback
) {

    private var locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var locationListener: LocationListener


    /**
     * The missing-permission lint warning is suppressed because the permission is checked at
     * runtime just below.
     */
    @SuppressLint("MissingPermission")
    fun start(): Boolean {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AppLogger.logMessage("Unable to get required permission")
            return false
        }

        // Delivers the first fix, then stops listening
        locationListener = object: LocationListener {
            override fun onLocationChanged(location: Location) {
                if(location != null) {
                    callback.onLocation(location)
                    locationManager.removeUpdates(locationListener)
                }
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }

        }


        // A minimum time of 0 ms and a minimum distance of 0 m ask for updates as soon as the GPS
        // provider has them, and only the first one is used.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener)
        return true

    }


    /**
     * Stops listening when no fix has arrived, for example when the screen that asked is destroyed.
     */
    fun stop() {
        if (this::locationListener.isInitialized) locationManager.removeUpdates(locationListener)
    }

    interface LocationCallback {
        fun onLocation(location: Location)
    }
}

package unnamed

import android.os.Bundle

/**
 * A field that takes a polygon from the location picker opened by its FormActivity.
 */
interface GpsField {
    /**
     * @param showDebugInfo show logFullContent and locationPolygonData under the field
     * @param logFullContent a description of the picker's result
     * @param locationPolygonData the picker's result extras
     */
    fun setGpsData(gpsPolygon: GPSPolygon, showDebugInfo: Boolean, logFullContent: String, locationPolygonData: Bundle)

    /**
     * Called when the activity is shown again, the picker closed.
     */
    fun resume()
}

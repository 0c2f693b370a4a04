package unnamed

/**
 * A polygon drawn on a map: coordinates are flat, as lat, lon, lat, lon...
 */
class GPSPolygon(
    val altitude: Double? = null,
    val area: Double? = null,
    val coordinates: DoubleArray? = null
)

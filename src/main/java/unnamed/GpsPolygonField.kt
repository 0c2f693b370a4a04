/*
 * Holds a GPS polygon answer for a form and turns it into JSON. toJson accepts either a GPSPolygon
 * or a map, and turns a map into a GPSPolygon whose coordinates are a flat lat/lon array. It then
 * writes an object with optional altitude and area, plus a coordinates array of lat/lon objects.
 * The required flag can be changed after construction through setRequired and read through
 * isRequired.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class GpsPolygonField (
    override val propertyName: String,
    override val dataType:DataType,
    override val title:String,
    override var value:Any? = null,
    private var required:Boolean = false,
    override val prerequisite:RuleGroup? = null
): FormField {
    override fun toJson(): JsonNode {
        if (value == null) {
            AppLogger.log("GPS point field $propertyName has no value. Skipping...")
            // A missing value becomes a JSON null node instead of an empty object.
            return JsonNodeFactory.instance.nullNode()
        }

        val gpsPolygon = when (value) {
            is GPSPolygon -> value as GPSPolygon
            else -> {
                // Any non-GPSPolygon value must be a map with a "coordinates" list of lat/lon maps
                // and Double "altitude" and "area" (either may be absent); other shapes fail the
                // casts and throw.
                val gpsHashMap = value as HashMap<*, *>
                val coordinatesList = gpsHashMap["coordinates"] as ArrayList<*>
                val altitude = gpsHashMap["altitude"] as Double?
                val area = gpsHashMap["area"] as Double?
                val gpsPointList = mutableListOf<Double>()

                // Each entry appends lat and then lon, so [{lat:1,lon:2},{lat:3,lon:4}] becomes
                // [1,2,3,4].
                for (gpsCoordinate in coordinatesList) {
                    gpsCoordinate as HashMap<*, *>
                    gpsPointList.add(gpsCoordinate["lat"] as Double)
                    gpsPointList.add(gpsCoordinate["lon"] as Double)
                }
                GPSPolygon(altitude, area, gpsPointList.toDoubleArray())
            }
        }

        val gpsObjectNode = JsonNodeFactory.instance.objectNode()
        gpsPolygon.altitude?.let { gpsObjectNode.put("altitude", it) }
        gpsPolygon.area?.let { gpsObjectNode.put("area", it) }
        val arrayNode = JsonNodeFactory.instance.arrayNode()
        // Coordinates are stored flat as alternating lat, lon values
        gpsPolygon.coordinates?.let {
            var coordinate:ObjectNode? = null
            // Even indices start a new node holding lat, and odd indices add lon and append that
            // node. A final unpaired lat is never appended.
            it.forEachIndexed { i, c ->
                if (i % 2 == 0) {
                    coordinate = JsonNodeFactory.instance.objectNode()
                    coordinate!!.put("lat", c)
                } else {
                    coordinate?.put("lon", c)
                    arrayNode.add(coordinate)
                }

            }
        }

        // The coordinates key is always written, as an empty array when the polygon has no
        // coordinates.
        gpsObjectNode.replace("coordinates", arrayNode)
        return gpsObjectNode
    }

    override fun setRequired(value: Boolean) {
        this.required = value
    }

    override fun isRequired(): Boolean {
        return this.required
    }

    override fun copy() = clone() as FormField
}

/*
 * A form field that holds a GPS point. toJson turns a value map into a JSON object with "lat" and
 * "lon", or returns a JSON null when no value is set. Whether the field is required can be changed
 * after it is built.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class GpsFormField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null
) : FormField {

    override fun setRequired(required: Boolean) {
        this.required = required
    }

    override fun isRequired(): Boolean {
        return required
    }

    override fun toJson() : JsonNode {
        val point = this.value

        if (point == null) {
            AppLogger.log("GPS point field $propertyName has no value. Skipping...")
            return JsonNodeFactory.instance.nullNode()
        }

        // The value must be a Map whose "lat" and "lon" entries are Doubles; a missing key or a
        // different type makes the cast throw. For example, {lat=1.5, lon=2.0} becomes
        // {"lat":1.5,"lon":2.0}.
        val map = point as Map<*, *>
        val node = JsonNodeFactory.instance.objectNode()
        node.put("lat", map["lat"] as Double)
        node.put("lon", map["lon"] as Double)

        return node
    }

    override fun copy() = clone() as FormField
}

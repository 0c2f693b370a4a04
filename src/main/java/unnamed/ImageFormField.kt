/*
 * Holds an image form field whose value may be a single string or a list of strings, and turns
 * that value into JSON. toJson gives a JSON null when there is no value. Otherwise it gives an
 * array of text nodes: a string becomes a one-element array and a list gives one element per item.
 * reset clears filename and value and restores the default mime type. copy returns a shallow
 * clone.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class ImageFormField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null,
    mimetype: String = "image/jpg",
    var filename: String = ""

) : FormField, Cloneable {

    /**
     * Only this class can set it, so outside code changes it only through the constructor or
     * reset.
     */
    var mimetype: String = mimetype
        private set

    override fun toJson(): JsonNode {
        if (value == null) {
            AppLogger.debug("Image field $propertyName has no value. Skipping...")
            return JsonNodeFactory.instance.nullNode()
        }

        return JsonNodeFactory.instance.arrayNode().apply {
            // A value that is neither a List nor a String gives an empty array, not null.
            when (value) {
                is List<*> -> {
                    (value as List<*>).forEach {
                        // Every list element must be a String, or the cast throws
                        // ClassCastException.
                        add(JsonNodeFactory.instance.textNode(it as String))
                    }
                }
                is String -> {
                    add(JsonNodeFactory.instance.textNode(value as String))
                }
            }
        }
    }

    fun reset() {
        filename = ""
        mimetype = "image/jpg"
        value = null
    }

    override fun setRequired(required: Boolean) { this.required = required }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
    public override fun clone() = super<Cloneable>.clone()
}

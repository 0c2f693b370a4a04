package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.h

class ImageFormField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    override var isRequired: Boolean = false,
    override val schema: h? = null,
    mimetype: String = "image/jpg",
    var filename: String = ""

) : FormField {

    /**
     * Set from the constructor; afterwards only reset can change it.
     */
    var mimetype: String = mimetype
        private set

    override fun toJsonNode(): JsonNode {
        // A missing value serializes to JSON null rather than an empty array.
        if (value == null) {
            Logger2.debug("Image field $propertyName has no value. Skipping...")
            return JsonNodeFactory.instance.nullNode()
        }

        return JsonNodeFactory.instance.arrayNode().apply {
            // A list becomes an array of its strings, and a single string becomes a one-element
            // array. Any other type yields an empty array.
            when (value) {
                is List<*> -> {
                    (value as List<*>).forEach {
                        // A non-String element throws ClassCastException here.
                        val openImage = (it as String)
                        add(JsonNodeFactory.instance.textNode(openImage))
                    }
                }
                is String -> {
                    val openImage = (value as String)
                    add(JsonNodeFactory.instance.textNode(openImage))
                }
            }
        }
    }

    /**
     * Restores the constructor defaults and clears the value.
     */
    fun reset() {
        filename = ""
        mimetype = "image/jpg"
        value = null
    }

    override fun copy() = super.copy()
    public override fun clone() = super.clone()
}

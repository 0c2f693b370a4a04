/*
 * Holds one text-input form field and turns its value into a JSON node chosen by the declared data
 * type. A null value, or a type with no branch here, gives a JSON null node and a log line. The
 * required flag can be changed later through setRequired.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * Forms text field.
 */
class EditTextField(
        override val propertyName: String,
        override val dataType: DataType,
        override val title: String,
        override var value : Any? = null,
        private var required: Boolean = false,
        override val prerequisite: RuleGroup? = null,
        val minLength: Int? = null,
        val minimum: Double? = null,
        val maximum: Double? = null,
        val allowOther: Boolean = false // string values are serialized with the "__OTHER__:" prefix
) : FormField {

    /**
     * Returns the shared null node unchanged when there is nothing to write, so callers never
     * receive a Kotlin null.
     */
    override fun toJson(): JsonNode {
        var jsonNode: JsonNode = JsonNodeFactory.instance.nullNode()

        if (value == null) {
            AppLogger.info("EditTextView $propertyName has no value. Skipping...")
            return jsonNode
        }

        jsonNode = when (dataType) {
            // The value must match the declared type (a number for INTEGER, Double for DOUBLE,
            // String for text). Otherwise the cast throws ClassCastException.
            DataType.INTEGER -> JsonNodeFactory.instance.numberNode((value as Number).toInt())
            DataType.DOUBLE -> JsonNodeFactory.instance.numberNode(value as Double)
            DataType.STRING -> {
                val strVal = (value as String).let {
                    // With allowOther, "abc" is written as "__OTHER__:abc", and without it as
                    // "abc".
                    if (allowOther)
                        "__OTHER__:$it"
                    else
                        it
                }
                JsonNodeFactory.instance.textNode(strVal)
            }
            // Email values are written as plain text and never get the other-value prefix.
            DataType.EMAIL -> JsonNodeFactory.instance.textNode(value as String)
            else -> jsonNode.also { AppLogger.error("Unsupported data type") }
        }

        return jsonNode
    }

    override fun setRequired(required: Boolean) { this.required = required }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

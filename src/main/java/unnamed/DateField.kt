package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * toJson ignores dataType and always emits text.
 */
class DateField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null
) : FormField {

    /**
     * Converts this field's value to a text [JsonNode], or to a null node when there is no value.
     */
    override fun toJson(): JsonNode {
        return if (value == null) {
            // A missing value becomes a JSON null rather than being left out.
            AppLogger.debug("DateField $propertyName has no value. Skipping...")
            JsonNodeFactory.instance.nullNode()
        } else {
            // value must be a String. Any other type throws ClassCastException.
            JsonNodeFactory.instance.textNode(value as String)
        }
    }

    /**
     * Sets whether or not this field needs to have a value.
     */
    override fun setRequired(required: Boolean) {
        this.required = required
    }

    /**
     * Indicates whether or not this field needs to have a value before submission.
     */
    override fun isRequired(): Boolean {
        return required
    }

    override fun copy() = clone() as FormField
}

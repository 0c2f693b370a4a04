package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * Simple field object that stores a form value.
 *
 * @param propertyName name of the field. ex. "firstName"
 * @param dataType Data type of the field.
 * @param title Display name of the field
 * @param value Value of the field
 * @param required True if the field is required. Defaults to false
 * @param prerequisite Parser data of the field, may be null.
 */
class DataField (
        override val propertyName: String,
        override val dataType: DataType,
        override val title: String,
        override var value: Any? = null,
        private var required: Boolean = false,
        override val prerequisite: RuleGroup? = null
) : FormField {

    /**
     * Plain data fields have no JSON form, so every one serializes as a JSON null node and is only
     * logged; its value is never written out.
     */
    override fun toJson(): JsonNode {
        AppLogger.debug("Field $propertyName is not implemented. Skipping...")
        return JsonNodeFactory.instance.nullNode()
    }

    override fun setRequired(required: Boolean) { this.required = required }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

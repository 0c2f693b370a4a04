/*
 * Holds a boolean answer that may be stored either as a Boolean or as text, and converts it to a
 * Jackson node. The optional values list maps true to values[0] and false to values[1]. A String
 * value is passed through as text, and a null value becomes a JSON null node.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class BooleanFormField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null,
    values: List<Any>? = null,
    labels: List<Any>? = null,
) : FormField {

    /**
     * Covers the case where a True/False are associated to labels. e.g. Yes/No
     */
    val labels: List<String>? = labels?.map { it.toString() }


    /**
     * Covers the case where True/False are associated to specific values.
     */
    val values: List<String>? = values?.map { it.toString() }


    /**
     * Example: with values ["Y", "N"] and value true, the result is the text node "Y". Without
     * values, a non-Boolean, non-String value makes the cast throw ClassCastException.
     */
    override fun toJson(): JsonNode {
        val factory = JsonNodeFactory.instance
        return value?.let {
            if (it is String) {
                AppLogger.debug("Pattern detected in switch $propertyName")
                factory.textNode(it)
            } else {
                if (this.values == null) {
                    AppLogger.debug("Not a list of value. Boolean detected in $propertyName")
                    factory.booleanNode(it as Boolean)
                } else {
                    if (it is Boolean) {
                        if (it) factory.textNode(this.values[0])
                        else factory.textNode(this.values[1])
                    } else {
                        AppLogger.error("Boolean $propertyName has an invalid value. Skipping...")
                        factory.nullNode()
                    }
                }
            }
        } ?: run {
            AppLogger.debug("Boolean $propertyName has no value. Skipping...")
            factory.nullNode()
        }

    }

    override fun setRequired(required: Boolean) {
        this.required = required
    }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

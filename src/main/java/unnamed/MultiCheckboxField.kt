/*
 * Holds a multi-choice form field with string labels and values, and turns its selection into
 * JSON.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class MultiCheckboxField constructor(
        override val propertyName: String,
        override val dataType: DataType,
        override val title: String,
        override var value: Any? = null,
        private var required: Boolean = false,
        override val prerequisite: RuleGroup? = null,
        labels: List<Any>,
        values: List<Any>
): FormField {

    /**
     * toString at construction turns elements of any type into text.
     */
    val labels: List<String> = labels.map { it.toString() }
    val values: List<String> = values.map { it.toString() }

    override fun setRequired(required: Boolean) {
        this.required = required
    }
    override fun isRequired(): Boolean =
            required

    override fun copy() = clone() as FormField

    override fun toJson(): JsonNode {
        val res: JsonNode = JsonNodeFactory.instance.nullNode()
        // Each element of the ArrayList value becomes a text node; the array returns from inside
        // let, so the log and the JSON null node happen only when value is null.
        value?.let {
            val ar = JsonNodeFactory.instance.arrayNode()
            (it as ArrayList<*>).forEach { value ->
                ar.add(JsonNodeFactory.instance.textNode(value.toString()))
            }
            return ar
        }?: AppLogger.debug("MultiCheckbox $propertyName has no value. Skipping...")

        return res
    }
}

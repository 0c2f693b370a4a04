/*
 * A plain FormField that only holds its property name, type, title, value, prerequisite and a
 * changeable required flag. toJson always gives a JSON null node, and copy relies on clone.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class SimpleField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null
) : FormField {

    override fun toJson(): JsonNode {
        return JsonNodeFactory.instance.nullNode()
    }

    override fun setRequired(required: Boolean) { this.required = required }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

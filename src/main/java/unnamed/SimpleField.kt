package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

class SimpleField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    override var required: Boolean = false,
    override val parser: RuleGroup? = null
) : FormField {

    /**
     * Always returns a JSON null node; the current value is never consulted.
     */
    override fun toJsonNull(): JsonNode {
        return JsonNodeFactory.instance.nullNode()
    }
}

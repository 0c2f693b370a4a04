package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * A single choice among the values of an enum, each shown with its label.
 */
class SpinnerProperty(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null,
    labels: List<Any>,
    values: List<Any>
) : FormField {

    val labels: List<String> = labels.map { it.toString() }
    val values: List<Any> = values

    /**
     * The allowed values.
     */
    val items: List<Any> get() = values

    /**
     * A stored number is read back as a Double: it is set as the value it equals, e.g. 2.0 as 2.
     */
    override var value: Any? = null
        set(value) {
            field = values.firstOrNull { it == value || it is Number && value is Number && it.toDouble() == value.toDouble() } ?: value
        }

    init {
        this.value = value
    }

    /**
     * True when every value has a label to show, so the choice is shown as radio buttons.
     */
    fun hasValidLabel(): Boolean = labels.size == values.size && labels.none { it.isBlank() }

    override fun toJson(): JsonNode {
        val factory = JsonNodeFactory.instance
        val selected = value ?: return factory.nullNode()
        return when {
            dataType == DataType.INTEGER && selected is Number -> factory.numberNode(selected.toInt())
            dataType == DataType.DOUBLE && selected is Number -> factory.numberNode(selected.toDouble())
            dataType == DataType.BOOLEAN && selected is Boolean -> factory.booleanNode(selected)
            else -> factory.textNode(selected.toString())
        }
    }

    override fun setRequired(required: Boolean) {
        this.required = required
    }

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

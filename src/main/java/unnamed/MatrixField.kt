package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * Repeats one form field as a list of items, serialized as a JSON array.
 */
class MatrixField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    override val prerequisite: RuleGroup? = null,
    private val formField: FormFieldModel,
    val minItems: Int
) : FormField {

    /**
     * The first item is the template field itself. addItem appends copies, so each item keeps its
     * own value. The list is live, so changes made to it are reflected in toJson.
     */
    val items: ArrayList<FormFieldModel> = arrayListOf(formField)

    override fun toJson(): JsonNode {
        return when {
            // Serializes as JSON null rather than an empty array. This only happens when items
            // were removed from the list.
            items.isEmpty() -> {
                AppLogger.log("No item in matrix. Skipping...")
                JsonNodeFactory.instance.nullNode()
            }
            else -> JsonNodeFactory.instance.arrayNode().apply {
                items.forEach { item ->
                    add(item.toJson())
                }

            }
        }
    }

    fun addItem() {
        items.add(formField.copy() as FormFieldModel)
    }

    override fun setRequired(required: Boolean) {this.required = required}

    override fun isRequired(): Boolean = required

    override fun copy() = clone() as FormField
}

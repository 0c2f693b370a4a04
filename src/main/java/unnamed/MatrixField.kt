package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * Repeats one form field as a list of items, serialized as a JSON array.
 */
class MatrixField(
    override val propertyName: String,
    private val dataType: DataType,
    override val title: String,
    override var value: Any?,
    private var required: Boolean,
    private val schema: RuleGroup?,
    private val formField: FormField,
    private val index: Int
) : DataCollectionField {

    /**
     * The first item is the template field itself. addItem appends copies, so each item keeps its
     * own value.
     */
    private val items: ArrayList<FormField> = arrayListOf(formField)

    override fun getDataType(): DataType = dataType

    override fun toJsonNode(): JsonNode {
        return when {
            // Serializes as JSON null rather than an empty array. This only happens when items
            // were removed through getItems.
            items.isEmpty() -> {
                Logger2.log("No item in matrix. Skipping...")
                JsonNodeFactory.instance.nullNode()
            }
            else -> JsonNodeFactory.instance.arrayNode().apply {
                items.forEach { item ->
                    add(item.toJsonNode())
                }

            }
        }
    }

    fun addItem() {
        items.add(formField.copy() as FormField)
    }

    /**
     * Returns the live list, so changes made here are reflected in toJsonNode.
     */
    fun getItems(): ArrayList<FormField> = items

    fun getIndex(): Int = index

    override fun setRequired(required: Boolean) {this.required = required}

    override fun getSchema(): RuleGroup? = schema

    override fun isRequired(): Boolean = required
}

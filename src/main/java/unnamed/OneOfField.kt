package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * A question answered through one of its variants, or, with allowMultipleChoice, through several
 * of them (at least minItems answers).
 */
class OneOfField(
    override val propertyName: String,
    override val dataType: DataType,
    override val title: String,
    override var value: Any? = null,
    private var required: Boolean = false,
    allowMultipleChoice: Boolean,
    val minItems: Int,
    override val prerequisite: RuleGroup?,
    variants: List<FormField>
) : FormField {

    var items: List<FormField> = variants
        private set

    val isUniqueAnswer: Boolean = !allowMultipleChoice

    /**
     * Index in items of the variant answered, -1 when none is.
     */
    var selectedIndex: Int = -1

    /**
     * A single answer is written by its variant; several answers as one array of what each variant
     * writes. A value never put in the variants (the field not shown) is written as it was read.
     */
    override fun toJson(): JsonNode {
        val factory = JsonNodeFactory.instance
        val answer = value ?: return factory.nullNode()
        if (isUniqueAnswer) {
            return items.getOrNull(selectedIndex)?.toJson() ?: ObjectMapper().valueToTree(answer)
        }
        val array = factory.arrayNode()
        items.map { it.toJson() }.forEach { if (it.isArray) array.addAll(it as ArrayNode) else if (!it.isNull) array.add(it) }
        return if (array.isEmpty && answer is List<*> && answer.isNotEmpty()) ObjectMapper().valueToTree(answer) else array
    }

    override fun setRequired(required: Boolean) {
        this.required = required
    }

    override fun isRequired(): Boolean = required

    override fun copy(): FormField {
        val copy = clone() as OneOfField
        copy.items = items.map { variant -> variant.copy().also { it.value = null } }
        return copy
    }
}

package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.selnorio.androidjsonschemaform.parser.RuleCondition
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * A generic form field class that is default for Object type fields.
 * Renders to JSON by rendering its nested fields as key-value pairs.
 */
class FormFieldModel(
        override var propertyName: String = "",
        override var dataType: DataType = DataType.OBJECT,
        override var title: String = "",
        private var required: Boolean = false,
        override var value: Any? = null,
        override var prerequisite: RuleGroup? = null,
        var fields: ArrayList<FormField> = ArrayList(),
        var isHidden: Boolean = false,
        var labelFields: List<String> = listOf()) : FormField, Cloneable {

    /**
     * Evaluates a rule condition and returns true if
     * the condition is true, false otherwise.
     * @param condition the condition to evaluate.
     * @return true if the condition is true or if the condition could not be evaluated, false otherwise.
     */
    private fun evaluateCondition(condition: RuleCondition): Boolean {
        val fieldToCheck = findFieldByName(condition.fieldName)
        // fieldToCheck can be null, equality check should work anyways
        return compareValues(fieldToCheck?.value.toString(), condition.operator, condition.value)
    }

    /**
     * Searches only the direct children of this form and returns the first field with a matching
     * propertyName.
     */
    private fun findFieldByName(name: String): FormField? {
        return fields.find { it.propertyName == name }
    }

    /**
     * Compares the two given values with the given operator.
     * 'null' is replaced by real null value.
     * @param leftValue the left value.
     * @param operator the operator.
     * @param rightValue the right value.
     * @return the result of the comparison.
     */
    private fun compareValues(leftValue: String?, operator: String?, rightValue: String?): Boolean {
        // The literal string "null" on either side is treated as a real null, so "=" against
        // "null" matches a missing field.
        val left = if (leftValue == "null") null else leftValue
        val right = if (rightValue == "null") null else rightValue
        when (operator) {
            "=" -> {
                return left == right
            }
            "!=" -> {
                return left != right
            }
            "true" -> {
                return left == "true"
            }
            "false" -> {
                return left == "false"
            }
            "null" -> {
                // Null and both sentinel answers count as empty; "notNull" below is the exact
                // complement.
                return left == null ||
                        left == "__DONT_KNOW__" ||
                        left == "__PREFER_NOT_TO_ANSWER__"
            }
            "notNull" -> {
                return left != null &&
                        left != "__DONT_KNOW__" &&
                        left != "__PREFER_NOT_TO_ANSWER__"
            }
            "dont_know" -> {
                return left == "__DONT_KNOW__"
            }
            "prefer_not_to_answer" -> {
                return left == "__PREFER_NOT_TO_ANSWER__"
            }
            "<" -> {
                if (left == null || right == null) {
                    return false
                }
                // Both sides are parsed as Double; a non-numeric string throws
                // NumberFormatException out of this method.
                return left.toDouble() < right.toDouble()
            }
            ">" -> {
                if (left == null || right == null) {
                    return false
                }
                return left.toDouble() > right.toDouble()
            }
            ">=" -> {
                if (left == null || right == null) {
                    return false
                }
                return left.toDouble() >= right.toDouble()
            }
            "<=" -> {
                if (left == null || right == null) {
                    return false
                }
                return left.toDouble() <= right.toDouble()
            }
            "has" -> {
                if (left == null || right == null) {
                    return false
                }
                // Substring test, e.g. left "a,b,c" has right "b" is true.
                return left.indexOf(right) != -1
            }
            "has_not" -> {
                if (left == null || right == null) {
                    return false
                }
                // With a null side this returns false, as "has" does, so the two are not
                // complements for empty values.
                return left.indexOf(right) == -1
            }
        }
        // Unknown operators pass so that a bad rule never hides a field.
        AppLogger.warn("Unknown operand $operator. Set condition satisfied to avoid hiding information.")
        return true
    }

    override fun clone(): Any {
        return super<Cloneable>.clone()
    }

    override fun copy(): FormField {
        val copy = this.clone() as FormFieldModel
        // Give the copy its own list of nested copies with their values cleared, so editing it
        // does not touch this form's fields.
        copy.fields = ArrayList(fields.map { field -> field.copy().also { it.value = null } })
        return copy
    }

    /**
     * Renders a ObjectNode containing all nested fields as children to identify values.
     * Presence of required sub-fields is not checked.
     * @return ObjectNode representing presently entered values
     */
    override fun toJson(): JsonNode {
        val node = JsonNodeFactory.instance.objectNode()
        fields.forEach {
            it.toJson().let { fieldNode ->
                if (!fieldNode.isNull) {
                    // Children rendering to JSON null are left out of the object rather than
                    // written as null.
                    node.set<JsonNode>(it.propertyName, fieldNode)
                } else {
                    AppLogger.debug("Field ${it.propertyName} is null. Omitting value.")
                }
            }
        }

        return node
    }

    /**
     * Returns the value of all nested fields that are labelFields
     * joined together with a space.
     * @return value of nested fields as String
     */
    fun joinLabelValues(): String {
        // Label fields that are absent or have no value are skipped, e.g. values "x" and null give
        // "x".
        return labelFields.mapNotNull { labelField -> findFieldByName(labelField) }
                .mapNotNull { labelField -> labelField.value }.joinToString(" ")
    }

    override fun setRequired(required: Boolean) { this.required = required }

    override fun isRequired(): Boolean = required

    fun hide() {
        isHidden = true
    }

    /**
     * Check if the form model satisfies the given rule group.
     * @param prerequisite the rule group to check.
     * @return true if the rule group is satisfied, else false.
     */
    fun checkPrerequisite(prerequisite: RuleGroup): Boolean {
        // A group with no rules is always satisfied, whatever its combinator.
        if (prerequisite.getRules().isEmpty()) {
            AppLogger.debug("No rule to check. Prerequisite is valid.")
            return true
        }
        when (prerequisite.getCombinator()) {
            "and" -> {
                // Plain conditions are checked first; nested groups are checked recursively only
                // if all of them hold.
                val allConditionsSatisfied = prerequisite.getRules().filterIsInstance<RuleCondition>().all { evaluateCondition(it) }
                return allConditionsSatisfied && prerequisite.getRules().filterIsInstance<RuleGroup>().all { checkPrerequisite(it) }
            }
            "or" -> {
                val anyConditionSatisfied = prerequisite.getRules().filterIsInstance<RuleCondition>().any { evaluateCondition(it) }
                // Nested groups are checked only when no plain condition holds.
                return anyConditionSatisfied || prerequisite.getRules().filterIsInstance<RuleGroup>().any { checkPrerequisite(it) }
            }
        }
        // Unknown combinators pass so that a bad rule never hides a field.
        AppLogger.warn("Unknown combinator. Set prerequisite satisfied to avoid hiding information.")
        return true
    }
}

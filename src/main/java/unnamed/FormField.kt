package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.selnorio.androidjsonschemaform.parser.RuleGroup

/**
 * A field of a form: one property of the JSON schema, with the value entered for it.
 */
interface FormField : Cloneable {
    val propertyName: String
    val dataType: DataType
    val title: String
    var value: Any?

    /**
     * Rules that must hold for the field to be shown, or null when it is always shown.
     */
    val prerequisite: RuleGroup?

    fun setRequired(required: Boolean)
    fun isRequired(): Boolean

    /**
     * The value as JSON, or a null node when there is nothing to write.
     */
    fun toJson(): JsonNode

    /**
     * A shallow copy of the field.
     */
    fun copy(): FormField

    /**
     * Formats of string properties that get their own input.
     */
    enum class FormatType(val format: String) {
        DATE("date"),
        OTHER("");

        companion object {
            fun fromFormat(format: String?): FormatType =
                values().firstOrNull { it != OTHER && it.format == format } ?: OTHER
        }
    }
}

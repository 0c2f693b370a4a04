package unnamed

import android.content.Context
import com.dordevia.socodevi.R

/**
 * The answers stored as sentinels instead of words, e.g. "__DONT_KNOW__", and the text "other" answers
 * start with. patterns[0] is what is stored; stringResource is what is shown.
 */
enum class LabelFormatter(val patterns: List<String>, val stringResource: Int) {
    DONT_KNOW(listOf("__DONT_KNOW__"), R.string.form_info_dont_know),
    PREFER_NOT_TO_ANSWER(listOf("__PREFER_NOT_TO_ANSWER__"), R.string.form_info_prefer_not_to_answer),
    OTHER(listOf("__OTHER__:", "__OTHER__"), R.string.form_info_other);

    companion object {
        /**
         * The sentinel a label is or holds, or null.
         */
        fun fromLabel(label: String): LabelFormatter? =
            values().firstOrNull { formatter -> formatter.patterns.any { label.contains(it) } }

        /**
         * The sentinel a stored value is, OTHER for a value starting with its text, or null.
         */
        fun findEnum(value: String): LabelFormatter? = values().firstOrNull { formatter ->
            if (formatter == OTHER) formatter.patterns.any { value.startsWith(it) } else value in formatter.patterns
        }

        /**
         * The text shown for a stored value: an "other" answer without its sentinel, a sentinel in words.
         */
        fun getLabel(context: Context, value: String): String = when (val formatter = findEnum(value)) {
            null -> value
            OTHER -> strip(value)
            else -> context.getString(formatter.stringResource)
        }

        /**
         * A label with the sentinels in it put in words and the text of "other" answers left bare.
         */
        fun formatLabel(context: Context, label: String): String =
            values().filter { it != OTHER }.fold(strip(label)) { text, formatter ->
                formatter.patterns.fold(text) { t, pattern -> t.replace(pattern, context.getString(formatter.stringResource)) }
            }

        private fun strip(text: String): String = OTHER.patterns.fold(text) { t, pattern -> t.replace(pattern, "") }
    }
}

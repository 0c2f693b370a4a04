/*
 * Builds a multi-line text dump of an Intent for debugging. describeIntent joins the package,
 * action, type, component and data string with a categories section and an extras section, and
 * every line starts with a newline. A null or empty collection gets its own label line instead of
 * entries. Each extra is printed as its key, its value and its type: describeValue renders array
 * contents, and describeType names the runtime class.
 */
package com.dordevia.socodevi.utils

import android.content.Intent
import android.os.Bundle

/**
 * Class containing utilities for debugging.
 */
class DebugUtils {

    companion object IntentDumper {

        /**
         * Arrays are matched before the fallback because their toString shows only an identity
         * hash, while contentToString lists the elements; an IntArray of 1 and 2 prints "[1, 2]".
         */
        private fun describeValue(any: Any?): String {
            if (any == null) return "null"
            return when (any) {
                is BooleanArray -> any.contentToString()
                is DoubleArray -> any.contentToString()
                is IntArray -> any.contentToString()
                is LongArray -> any.contentToString()
                is Array<*> -> any.contentToString()
                else -> any.toString()
            }
        }

        private fun describeCategories(categories: Set<String>?): String {
            if (categories == null) {
                return "\nCategories: null"
            } else if (categories.isEmpty()) {
                return "\nCategories: not null, but empty"
            } else {
                var exp = ""
                for (category in categories) {
                    // Each category gets its own line, in the set's iteration order, with no
                    // header line before them.
                    exp += "\nCategory: $category"
                }
                return exp
            }
        }

        private fun describeExtras(bundle: Bundle?): String {
            if (bundle == null) {
                return "\nExtras: null"
            } else if (bundle.isEmpty) {
                return "\nExtras: not null, but empty"
            } else {
                var exp = ""
                for (key in bundle.keySet()) {
                    // Each bundle value is looked up twice, once to render it and once to name its
                    // type.
                    exp += "\nExtra: $key: ${describeValue(bundle.get(key))} of type ${describeType(bundle.get(key))}"
                }
                return exp
            }
        }

        /**
         * Types not listed, such as Short, FloatArray or a Parcelable, give "Not able to determine
         * type", while describeValue still prints their value.
         */
        private fun describeType(any: Any?): String {
            if (any == null) return "null"
            return when (any) {
                is Boolean -> "Boolean"
                is Int -> "Int"
                is LongArray -> "LongArray"
                is String -> "String"
                is BooleanArray -> "BooleanArray"
                is Double -> "Double"
                is Float -> "Float"
                is IntArray -> "IntArray"
                is Long -> "Long"
                is DoubleArray -> "DoubleArray"
                is Byte -> "Byte"
                is Char -> "Char"
                is Array<*> -> {
                    // The array type comes from the first element only. An empty array or a null
                    // first element reports "Null array" even if later elements are set.
                    val element = any.firstOrNull()
                    // Recurses on the element, so a nested array whose first inner element is a
                    // string reads "Array of Array of String".
                    if (element == null) "Null array" else "Array of ${describeType(element)}"
                }
                else -> "Not able to determine type"
            }
        }


        /**
         * Generate the disclosure of an intent.
         *
         * @param intent  The intent to process
         * @return        The disclosure of the intent
         */
        fun describeIntent(intent: Intent?): String {
            return when {
                intent == null -> "null intent"
                else -> "Package: " + intent.`package` +
                        "\nAction: " + intent.action +
                        "\nType: " + intent.type +
                        describeCategories(intent.categories) +
                        "\nComponent: " + intent.component +
                        "\nData String: " + intent.dataString +
                        describeExtras(intent.extras)
            }
        }
    }
}

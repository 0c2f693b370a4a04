/*
 * Turns a JSON object with customJsonSchema, uiSchema and formData members into a FormFieldModel.
 * fromJson reads each member with readJsonValueLong, writes it back out as a JSON string through
 * Moshi's Any adapter, and passes the three strings to DataCollectionFormFactory.createFormModel.
 * parseWithFormData runs that path on a whole input string, then applies a separate formData
 * string to the result.
 */
package com.selnorio.androidjsonschemaform.parser

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.BEGIN_ARRAY
import com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT
import com.squareup.moshi.JsonReader.Token.BOOLEAN
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonReader.Token.NUMBER
import com.squareup.moshi.JsonReader.Token.STRING
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import unnamed.FormFieldModel
import java.util.Locale

class DataCollectionFormModelAdapter : JsonAdapter<FormFieldModel>() {
    fun parseWithFormData(customJsonSchema: String, formData: String?): FormFieldModel? {
        // A null from the adapter is returned as is, and the formData step is skipped.
        val form = DataCollectionFormModelAdapter().fromJson(customJsonSchema) ?: return null
        if (formData == null)
            return form

        // This fill runs after createFormModel has already applied any formData member found
        // inside customJsonSchema.
        fillFormFields(form, formData)
        return form
    }

    // Reads any JSON value; numbers become Long unless they contain a decimal point.
    fun JsonReader.readJsonValueLong(): Any? {
        return when (peek()) {
            BEGIN_ARRAY -> {
                val result = mutableListOf<Any?>()
                beginArray()
                while (hasNext()) {
                    // Null elements are dropped, so [1, null, 2] becomes [1, 2].
                    readJsonValueLong()?.let { result += it }
                }
                endArray()
                result
            }

            BEGIN_OBJECT -> {
                val result: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()
                beginObject()
                while (hasNext()) {
                    val name = nextName()
                    val value = readJsonValueLong()
                    // Null members are left out of the map, so a repeated name fails only when
                    // both values are non-null.
                    value?.let {
                        val replaced = result.put(name, it)
                        if (replaced != null) {
                            throw JsonDataException("Map key '$name' has multiple values at path $path: $replaced and $value")
                        }
                    }
                }
                endObject()
                result
            }

            STRING -> nextString()
            NUMBER -> {
                val numberString = nextString()
                // "3" becomes 3L and "3.5" becomes 3.5. Moshi's Any adapter would read both as
                // Double, so a re-serialized integer would gain a ".0".
                if (numberString.contains(".")) numberString.toDouble() else numberString.toLong()
            }

            BOOLEAN -> nextBoolean()
            NULL -> nextNull<Any>()
            else -> error("Expected a value but was ${peek()} at path $path")
        }
    }

    @FromJson override fun fromJson(reader: JsonReader): FormFieldModel? {
        val moshi = Moshi.Builder().build()
        val anyAdapter = moshi.adapter(Any::class.java)

        reader.beginObject()
        // A member missing from the input leaves its string empty when it reaches createFormModel.
        var customJsonSchema = ""
        var uiSchema = ""
        var formDataJson = ""
        while (reader.hasNext()) {
            // Locale.ROOT makes the lowercasing independent of the device locale, so "UISchema"
            // always matches "uischema".
            when (reader.nextName().lowercase(Locale.ROOT)) {
                "customjsonschema" -> {
                    customJsonSchema = anyAdapter.toJson(reader.readJsonValueLong())
                }

                "uischema" -> {
                    uiSchema = anyAdapter.toJson(reader.readJsonValueLong())
                }

                "formdata" -> {
                    formDataJson = anyAdapter.toJson(reader.readJsonValueLong())
                }

                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return DataCollectionFormFactory.createFormModel(customJsonSchema, uiSchema, formDataJson)
    }

    @ToJson override fun toJson(
        writer: JsonWriter,
        value: FormFieldModel?,
    ) {
        TODO()
    }
}

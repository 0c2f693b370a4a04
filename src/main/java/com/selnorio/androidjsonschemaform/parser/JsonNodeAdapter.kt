package com.selnorio.androidjsonschemaform.parser

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer

/**
 * Passes a Jackson JsonNode through Moshi as the raw JSON it holds, such as the answers of a form.
 */
class JsonNodeAdapter {

    private val mapper = ObjectMapper()

    @FromJson
    fun fromJson(reader: JsonReader): JsonNode {
        return reader.nextSource().use { mapper.readTree(it.inputStream()) }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: JsonNode?) {
        writer.value(Buffer().writeUtf8(value.toString()))
    }
}

/*
 * Base for Moshi list adapters: subclasses pass an element class to these helpers, which read a
 * JSON array that is either bare or the single field of an object, and write a bare array.
 */
package com.dordevia.socodevi.data.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

abstract class BaseJsonListAdapter<T>(private val moshi: Moshi) : JsonAdapter<List<T>>() {

    fun <T> fromJsonWithClass(reader: JsonReader, ofClass: Class<T>): List<T>? {
        val result = ArrayList<T>()

        // The array may be wrapped in an object holding a single named field
        val isInObject = reader.peek() === JsonReader.Token.BEGIN_OBJECT

        if (isInObject) {
            reader.beginObject()
            reader.nextName()
        }

        reader.beginArray()
        // Only object elements are read, so any other element leaves endArray to throw.
        while (reader.peek() === JsonReader.Token.BEGIN_OBJECT) {
            result.add(moshi.adapter(ofClass).fromJson(reader)!!)
        }
        reader.endArray()

        if (isInObject) {
            reader.endObject()
        }

        return result
    }

    fun toJsonWithClass(writer: JsonWriter, value: List<T>?, ofClass: Class<T>) {
        writer.beginArray()
        val adapter = moshi.adapter(ofClass)
        // value must be non-null, since a null list throws here.
        for (item in value!!) {
            adapter.toJson(writer, item)
        }
        writer.endArray()
    }
}

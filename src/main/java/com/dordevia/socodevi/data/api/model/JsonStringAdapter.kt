package com.dordevia.socodevi.data.api.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import java.nio.charset.Charset

class JsonStringAdapter : JsonAdapter<JsonString>() {
  
  // Reads the raw JSON of the next value as text
  @FromJson override fun fromJson(reader: JsonReader): JsonString? {
    // A JSON null (a participant without answers) is no JSON text.
    if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull<JsonString>()
    // nextSource consumes the whole next value, including nested objects, so the reader ends up
    // past it. The text is decoded with the platform default charset.
    val json = reader.nextSource().readString(Charset.defaultCharset())
    return JsonString(json)
  }
  
  // Writes the stored text back as raw JSON
  @ToJson override fun toJson(writer: JsonWriter, value: JsonString?) {
    val buffer = Buffer()
    // If value is null, toString gives "null", which is written out as a JSON null.
    buffer.writeString(value.toString(), Charset.defaultCharset())
    // The buffer's bytes are written as they are, with no quoting or escaping.
    writer.value(buffer)
  }
  
}

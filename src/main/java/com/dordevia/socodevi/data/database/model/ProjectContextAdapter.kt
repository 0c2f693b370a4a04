/*
 * Moshi adapter that reads and writes a ProjectContext as its enum name string.
 */
package com.dordevia.socodevi.data.database.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class ProjectContextAdapter : JsonAdapter<ProjectContext>() {
    @FromJson
    override fun fromJson(reader: JsonReader): ProjectContext? {
        val context = reader.nextString()
        // Any string that is not a ProjectContext name, such as "OTHER", falls back to ALL instead
        // of failing.
        return try {
            ProjectContext.valueOf(context)
        } catch (ex: Exception) {
            ProjectContext.ALL
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: ProjectContext?) {
        // A null value writes nothing.
        if (value != null) {
            writer.value(value.name)
        }
    }
}

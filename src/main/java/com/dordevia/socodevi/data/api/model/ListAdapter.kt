/*
 * Moshi list adapter tied to one element class given at construction; reading and writing both
 * pass that class to the base adapter's helpers.
 */
package com.dordevia.socodevi.data.api.model

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ListAdapter<E>(moshi: Moshi, private val ofClass: Class<E>) : BaseJsonListAdapter<E>(moshi) {
  @Throws(Exception::class)
  override fun fromJson(reader: JsonReader): List<E>? {
    return fromJsonWithClass(reader,ofClass)
  }
  
  override fun toJson(writer: JsonWriter, value: List<E>?) {
    this.toJsonWithClass(writer, value, ofClass)
  }
}

/*
 * Wraps JSON text that is already serialized; toString returns it unchanged.
 */
package com.dordevia.socodevi.data.api.model

class JsonString(private val json : String) {
  override fun toString(): String = json
}

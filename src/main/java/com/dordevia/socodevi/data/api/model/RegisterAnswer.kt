/*
 * Pairs an id with form data held as raw JSON text.
 */
package com.dordevia.socodevi.data.api.model

data class RegisterAnswer(
  val id: Long,
  val formData: JsonString
)

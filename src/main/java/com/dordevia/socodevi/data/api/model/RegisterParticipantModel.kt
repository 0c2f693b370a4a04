/*
 * Register participant whose answers stay raw JSON text, null when absent.
 */
package com.dordevia.socodevi.data.api.model

data class RegisterParticipantModel(
  val id: Long,
  val name: String,
  val answers: JsonString?
)

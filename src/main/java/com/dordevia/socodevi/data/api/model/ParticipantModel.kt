/*
 * Plain participant record pairing a numeric id with a name.
 */
package com.dordevia.socodevi.data.api.model

data class ParticipantModel (
  val id: Long,
  val name: String
)

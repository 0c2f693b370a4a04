/*
 * Register with a title, participants, form text and a project id.
 */
package com.dordevia.socodevi.data.api.model

data class RegisterModel (
  val id: Long,
  val title: String,
  val participants: List<RegisterParticipantModel>,
  val form: String="",
  val projectId : Long
)

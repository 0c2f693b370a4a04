/*
 * Upload payload: an id plus a list of answers carrying raw JSON.
 */
package com.dordevia.socodevi.data.api.model

data class RegisterUploadModel(
  val id: Long,
  val registerData: List<RegisterAnswer>
)

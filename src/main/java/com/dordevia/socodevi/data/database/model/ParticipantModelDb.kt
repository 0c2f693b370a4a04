/*
 * Mutable participant record whose id defaults to -1 and name to an empty string.
 */
package com.dordevia.socodevi.data.database.model

data class ParticipantModelDb(
    var id: Long = -1,
    var name: String = "",

)

/*
 * Room entity linking a register and a participant to the answer given on the form.
 */
package com.dordevia.socodevi.data.database.model

import androidx.room.Entity

@Entity(primaryKeys = ["participant_id", "register_id"])
data class RegisterParticipantForm(
    var register : RegisterModelDb?=null,
    var participant : ParticipantModelDb?=null,
    var answer : String =""
)

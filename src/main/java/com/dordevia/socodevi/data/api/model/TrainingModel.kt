/*
 * Training record that nests participants and SessionModel entries and links them to a project by
 * projectId; only form has a default.
 */
package com.dordevia.socodevi.data.api.model

data class TrainingModel (
        val id: Long,
        val title: String,
        val type: String,
        val instructors: List<String>,
        val participants: List<ParticipantModel>,
        val form: String = "",
        val sessions: List<SessionModel>,
        val projectId: Long
)

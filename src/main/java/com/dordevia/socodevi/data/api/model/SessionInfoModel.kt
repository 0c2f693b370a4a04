/*
 * Holds one session's details; every field except id has a default, and hasPhoto is a var set
 * apart from the photo list.
 */
package com.dordevia.socodevi.data.api.model

data class SessionInfoModel (
        val id: Long,
        val participation: List<Long> = emptyList(),
        val comment: String = "",
        val answers: String? = null,
        val photo: List<String> = emptyList(),
        var hasPhoto: Boolean = false
)

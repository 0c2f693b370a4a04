/*
 * Session record that links a date and themes to one SessionInfoModel; id, date and sessionInfo
 * have no defaults.
 */
package com.dordevia.socodevi.data.api.model

import java.util.Date

data class SessionModel(
        val id: Long,
        val title: String = "",
        val themes: List<String?> = emptyList(),
        val date: Date,
        val sessionInfo: SessionInfoModel
)

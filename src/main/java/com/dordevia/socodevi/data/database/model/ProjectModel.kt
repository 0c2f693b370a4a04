/*
 * Room entity for a project keyed by id, with its optional context embedded as columns of the same
 * table.
 */
package com.dordevia.socodevi.data.database.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ProjectModel(
    var code: String = "",
    @PrimaryKey var id: Long = -1,
    var label: String = "",
    @Embedded var context : ProjectContext? = null
)

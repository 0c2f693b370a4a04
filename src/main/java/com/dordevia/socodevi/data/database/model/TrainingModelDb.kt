/*
 * Holds one training's fields and loads its sessions with a DBFlow query on training_id equal to
 * id; the first result is kept and later database changes are not reread.
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite

data class TrainingModelDb(
        var id: Long = -1,

        var title: String = "",

        var type: String = "",

        var instructors: String = "",

        var form: String = "",

        var project: ProjectModel? = null,

) {
    /**
     * Reading this property before getDbSessions has assigned it throws, because Kotlin raises an
     * error on an uninitialized lateinit.
     */
    lateinit var sessions: List<SessionModelDb>

    // Loads the sessions of this training on first access and caches them
    fun getDbSessions(): List<SessionModelDb> {
        if (!::sessions.isInitialized) {
            sessions = SQLite.select()
                    .from(SessionModelDb::class)
                    .where(SessionModelDb_Table.training_id.eq(this.id))
                    .queryList()
        }

        return sessions
    }
}

/*
 * Stores a timestamped action tied to a training session as a database row; the session link is
 * stubbed, so a fetched row holds only the session's key until that session is loaded.
 */
package com.dordevia.socodevi.data.database.model

import androidx.annotation.Keep
import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import java.util.Date

@Keep
@Table(database = AppDatabase::class)
data class ActionTrainingModel (
    @PrimaryKey(autoincrement = true)
    var id:Long = -1,

    @Column
    var timestamp: Date = Date(),

    @ForeignKey(stubbedRelationship = true)
    var sessionModelDb: SessionModelDb? = null
)

/*
 * Records a timestamped action against a register as a database row; allFields persists every
 * property, and the stubbed register link loads only the register's key until it is loaded in
 * full.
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
@Table(database = AppDatabase::class, allFields = true)
data class ActionRegisterModel (
    @PrimaryKey(autoincrement = true) var id:Long = -1,
    @Column var timestamp: Date = Date(),
    @ForeignKey(
        stubbedRelationship = true        ) var registerModelDb: RegisterModelDb? = null
)

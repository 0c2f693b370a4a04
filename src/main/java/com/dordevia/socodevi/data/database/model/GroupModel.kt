package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * Este modelo es el encargado de identificar las parcelas maestras para las subparcelas
 * Nota: a las parcelas maeastras se les llama mujeres
 */
@Table(database = AppDatabase::class)
class GroupModel(
    @Column
    @PrimaryKey
    var id: Long = 0,
    @Column
    var label: String = ""
)

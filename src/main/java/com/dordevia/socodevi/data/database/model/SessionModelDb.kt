/*
 * Room entity for one session of a training, holding its title, themes, date, comment, answers and
 * photos.
 */
package com.dordevia.socodevi.data.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * date defaults to creation time, answers may stay null and photo starts empty.
 */
@Entity
data class SessionModelDb(
    @PrimaryKey(autoGenerate = true)
    var id: Long = -1L,
    var title: String = "",
    var themes: String = "",
    var date: Date = Date(),
    var comment: String = "",
    var answers: String? = null,
    var isHasPhoto:Boolean=false,
    var photo: MutableList<String> = ArrayList(),
    var training : TrainingModelDb ?= null
    )

/*
 * Room entity for a register holding a title, a form string and its project, with an id Room can
 * generate.
 */
package com.dordevia.socodevi.data.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RegisterModelDb(@PrimaryKey(autoGenerate = true) var id:Long = -1,
                           var title:String = "", var form:String = "",
                           var project : ProjectModel?= null)

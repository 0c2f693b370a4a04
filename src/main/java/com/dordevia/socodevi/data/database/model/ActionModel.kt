/*
 * Describes one recorded action on an entity as a database row: its type, time, draft flag, form
 * data as text, and links to an entity, a group and a validation form. The type is stored through
 * ActionConverter as the constant's name, and the group link sits in a group_id text column that
 * refers to the group's id. The secondary constructors fill the common fields and leave id at 0
 * for the auto-increment key.
 */
package com.dordevia.socodevi.data.database.model

import androidx.annotation.Keep
import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.ForeignKeyReference
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import java.util.Date

@Keep
@Table(database = AppDatabase::class)
data class ActionModel (

    @PrimaryKey(autoincrement = true)
    var id: Long = 0,

    @Column(typeConverter = ActionConverter::class)
    var type: ActionType? = null,

    @Column
    var timestamp: Date = Date(),

    @Column
    var isDraft: Boolean = true,

    @Column
    var formData: String? = null,

    @Column
    var validationFormId: String? = null,

    @ForeignKey
    var entity: EntityModelDb? = null,

    @ForeignKey(
        foreignKeyReferences = [
            ForeignKeyReference(columnName = "group_id", columnType = String::class, foreignKeyColumnName = "id")
        ]
    )
    var group: GroupModel? = null,

    @ForeignKey
    var validationFormModel: ValidationFormModel? = null
) {
    /**
     * Sets only type and entity, so the record starts as a draft stamped with the creation time
     * and has no form data, group or validation form.
     */
    constructor(type: ActionType, entity: EntityModelDb) : this(entity = entity) {
        this.type = type
        this.entity = entity
    }

    /**
     * Unlike the shorter constructor, this one also sets the draft flag, form data and group; the
     * validation form defaults to none.
     */
    constructor(
        type: ActionType,
        entity: EntityModelDb,
        isDraft: Boolean,
        formData: String,
        group: GroupModel?,
        validationFormModel: ValidationFormModel? = null
    ) : this(entity = entity, validationFormModel = validationFormModel) {
        this.type = type
        this.entity = entity
        this.isDraft = isDraft
        this.group = group
        this.formData = formData
    }

    enum class ActionType {
        CREATE,
        VALIDATE,
        DELETE
    }
}

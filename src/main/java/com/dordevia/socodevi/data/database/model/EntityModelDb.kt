package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.ForeignKeyAction
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

/**
 * Deleting or updating a parent row cascades to its child rows through parentEntity. isToDelete is
 * only a stored flag and removes nothing by itself.
 */
@Table(database = AppDatabase::class)
class EntityModelDb(
    @Column
    var serverId: String? = null,
    @Column
    var label: String = "",
    @Column
    var isHasSubCategories: Boolean = false,
    @ForeignKey
    var project: ProjectModel? = null,
    @ForeignKey
    var category: CategoryModelDb? = null,
    /**
     * Subcategorie referencia al grupo (puede quedarse nulo en caso que sea una categoria maestro, por ejemplo familia), e.j.: una mujer, otra mujer, un producto de la mujer 1, etc,
     * En el caso que sea un producto la parcela maeastra es la mujer.
     */
    @ForeignKey(onUpdate = ForeignKeyAction.CASCADE, onDelete = ForeignKeyAction.CASCADE)
    var parentEntity: EntityModelDb? = null,
    @Column
    var isToDelete: Boolean = false,
    @Column
    var currentJsonFormData: String? = null
) {

    /**
     * La clave primaria de esta entidad
     * Es el local id de la entidad en la base de datos local
     * En caso que sea un registro nuevo, toda por default se deja un -1
     * @see parentEntity
     */
    @Column
    @PrimaryKey(autoincrement = true)
    var localId: Long = -1

    /**
     * An entity counts as synced only once a serverId is set. A positive localId means it was
     * saved locally, not that it was sent.
     */
    val isSync get() = serverId != null
}

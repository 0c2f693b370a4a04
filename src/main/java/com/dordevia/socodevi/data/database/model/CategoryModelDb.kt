/*
 * Stores one category keyed by its string code, with a label and a uniqueness flag.
 */
package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

@Table(database = AppDatabase::class)
data class CategoryModelDb(
    @Column
    @PrimaryKey
    var code: String = "",
    @Column
    var label: String = "",
    @Column
    var isUnique: Boolean = false
) {
    /**
     * Fixed code strings that can be matched against the code primary key.
     */
    companion object {
        const val FAMILY_CATEGORY_CODE = "family"
        const val SUBPARCEL_CATEGORY_CODE = "subparcel"
    }
}

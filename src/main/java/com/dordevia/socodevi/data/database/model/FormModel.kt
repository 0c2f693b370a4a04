/*
 * Stores one form for a month, year and coordinator, with optional previous-period fields read
 * from JSON. getMyCategories loads its CategorieModel rows by formModel_id. Each of those
 * categories loads its own IndicatorModel rows in the same way.
 */
package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ColumnIgnore
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.squareup.moshi.Json

const val KEY_RAW_DATA_TYPE = 0

/**
 * The type column defaults to 0, which equals KEY_RAW_DATA_TYPE.
 */
const val KEY_MANAGEMENT_TOOLS_TYPE = 1

@Table(database = AppDatabase::class)
data class FormModel(
    @Column var month: Int = 0,
    @Column var coordinator: Int = 0,
    @Column var year: Int = 0,
    @Column @Json(name = "prev_month") var previousMonth: Int? = 0,
    @Column @Json(name = "prev_year") var previousYear: Int? = 0,
    @Column @Json(name = "date_str") var dateString: String? = null,
    @Column var type: Int = 0
) {
    /**
     * Declared outside the constructor, so the data class equals, hashCode and copy ignore id and
     * organizationId.
     */
    @PrimaryKey(autoincrement = true)
    @Column
    var id: Long = 0

    @Column
    var organizationId: Long = 0

    @ColumnIgnore
    lateinit var categories: List<CategorieModel>

    /**
     * The result is cached after the first call. Categories saved later for this form are not
     * returned by this instance.
     */
    fun getMyCategories(): List<CategorieModel> {
        if (!::categories.isInitialized) {
            categories = SQLite.select()
                .from(CategorieModel::class.java)
                .where(CategorieModel_Table.formModel_id.eq(id))
                .queryList()
        }
        return categories
    }
}

/*
 * Stores one indicator with a code, a label and current and previous values. Each indicator is
 * linked back to its category.
 */
package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.squareup.moshi.Json

@Table(database = AppDatabase::class)
data class IndicatorModel(
    @Column var code: String = "",
    @Column var label: String = "",
    @Column @Json(name = "value_for_input") var value: String = "",
    @Column @Json(name = "value_for_input_prev") var valueForPrevInput: String = ""
) {
    /**
     * Stored in the column indicator_id. Because it is declared outside the constructor, data
     * class equality ignores it.
     */
    @PrimaryKey(autoincrement = true)
    @Column(name = "indicator_id")
    var id: Long = 0

    /**
     * CategorieModel.getMyIndicators filters on the categorieModel_id column that this foreign key
     * produces.
     */
    @ForeignKey
    @Column
    var categorieModel: CategorieModel? = null
}

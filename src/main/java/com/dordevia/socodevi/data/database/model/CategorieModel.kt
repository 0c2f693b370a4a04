package com.dordevia.socodevi.data.database.model

import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ColumnIgnore
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.sql.language.SQLite

@Table(database = AppDatabase::class)
data class CategorieModel(@Column var label: String = "") {
    @PrimaryKey(autoincrement = true)
    @Column
    var id: Long = 0

    @ColumnIgnore lateinit var indicators: List<IndicatorModel>

    @ForeignKey var formModel: FormModel? = null

    /**
     * The query runs only on the first call for each instance, so rows changed later are not seen.
     * If the category is unsaved and id is still 0, it matches indicators with categorieModel_id
     * 0.
     */
    fun getMyIndicators(): List<IndicatorModel> {
        if (!::indicators.isInitialized) {
            indicators = SQLite.select().from(IndicatorModel::class.java)
                .where(IndicatorModel_Table.categorieModel_id.eq(id))
                .queryList()
        }
        return indicators
    }
}

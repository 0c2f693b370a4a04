/*
 * Room entity storing one raw data value keyed by a string id.
 */
package com.dordevia.socodevi.data.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RawDataValueModel(
    @PrimaryKey
    var id : String="",
    var code : String="",
    var date : String="",
    var value : String=""
){
    /**
     * Declared outside the constructor, so data-class equals, hashCode and copy ignore it.
     */
    var organization: OrganizationModel? = null
}

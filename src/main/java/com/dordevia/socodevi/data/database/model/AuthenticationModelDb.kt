/*
 * Holds an authentication record as a row keyed by an integer code, with its token, username,
 * permission list, a flag for whether offline data has loaded, and a stubbed link to the current
 * group.
 */
package com.dordevia.socodevi.data.database.model

import androidx.annotation.Keep
import com.dordevia.socodevi.data.database.AppDatabase
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ColumnMap
import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.MultiCacheField
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

@Keep
@Table(database = AppDatabase::class)
data class AuthenticationModelDb(

    @PrimaryKey
    @Column
    var code: Int = 0,

    @Column
    var token: String = "",

    @Column
    var username: String = "",

    @MultiCacheField
    @ColumnMap
    var permissions: List<Permission> = mutableListOf(),

    @Column
    var isOfflineDataLoaded:Boolean = false,

    /*
    * Relationships
    * */
    @ForeignKey(stubbedRelationship = true)
    var currentGroup: GroupModel? = null
){
    /**
     * An empty permission list counts as no permission, whatever the other fields hold.
     */
    fun hasNoPermission() = permissions.isEmpty()

    /**
     * Matches by Permission equality, so a repeated entry in the list changes nothing.
     */
    fun hasPermission(permission: Permission) = permissions.contains(permission)
}

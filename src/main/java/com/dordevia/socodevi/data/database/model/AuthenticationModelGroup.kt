/*
 * Pairs one authentication record with one group under its own auto-increment id, linking each by
 * foreign key.
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.annotation.ForeignKey
import com.raizlabs.android.dbflow.annotation.PrimaryKey

data class AuthenticationModelGroup(
    @PrimaryKey(autoincrement = true)
    var id: Long = -1,

    @ForeignKey
    var authenticationModelDb: AuthenticationModelDb? = null,

    @ForeignKey
    var groupModel: GroupModel? = null
){
}

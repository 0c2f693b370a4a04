/*
 * Holds a token with its groups and permissions; only groups has no default and must be passed.
 */
package com.dordevia.socodevi.data.api.model

import com.dordevia.socodevi.data.database.model.GroupModel
import com.dordevia.socodevi.data.database.model.Permission

data class AuthenticationModel(
    var token: String = "",
    var groups: List<GroupModel>,
    var permissions: List<Permission> = ArrayList()
)

/*
 * Holds a boolean value for a code and date. The organization field sits outside the constructor,
 * so equals, hashCode and copy ignore it.
 */
package com.dordevia.socodevi.data.database.model

data class ManagementToolsValueModel(
        var id:String = "",
        var code:String = "",
        var date: String = "",
        var value:Boolean=false
) {
        var organization: OrganizationModel? =null
}

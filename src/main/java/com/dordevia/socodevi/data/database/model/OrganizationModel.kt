/*
 * Mutable data holder pairing an organization id with its label, both empty by default.
 */
package com.dordevia.socodevi.data.database.model

data class OrganizationModel(
        var id:String = "",
        var label:String = "",
)

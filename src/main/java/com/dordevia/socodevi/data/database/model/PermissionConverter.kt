/*
 * Converts a permission list to and from one database string of enum names, each ending with ';',
 * so a stored list reads back in the same order.
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.converter.TypeConverter

class PermissionConverter : TypeConverter<String, List<Permission>>() {
    override fun getDBValue(model: List<Permission>): String {
        var serialization = ""
        // Each name ends with ';', e.g. [CAN_ACCESS_DORDEVIA] becomes
        // "CAN_ACCESS_DORDEVIA;".
        model.forEach { serialization += it.name + ";" }
        return serialization
    }

    override fun getModelValue(data: String): List<Permission> {
        val permList = mutableListOf<Permission>()
        // Splitting the trailing ';' leaves an empty piece, which is skipped, so "" yields an
        // empty list. A name not in Permission makes valueOf throw IllegalArgumentException, which
        // is rethrown as an Exception naming it.
        data.split(";").filter { it.isNotEmpty() }.forEach {
            try {
                permList.add(Permission.valueOf(it))
            } catch (ex: IllegalArgumentException) {
                throw Exception("Undeclared Permission: $it")
            }
        }
        return permList
    }
}

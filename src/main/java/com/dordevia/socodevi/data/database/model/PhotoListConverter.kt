/*
 * Stores a list of strings as one database string, each item ending with ';', and splits it back;
 * for example, [a.jpg, b.jpg] becomes "a.jpg;b.jpg;".
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.converter.TypeConverter

class PhotoListConverter : TypeConverter<String, List<String>>() {
    override fun getDBValue(model: List<String>): String {
        var serialization = ""
        model.forEach { serialization += "$it;" }
        return serialization
    }

    override fun getModelValue(data: String): List<String> {
        val list = mutableListOf<String>()
        // Empty pieces are dropped, so empty strings in the list are not restored.
        data.split(";").filter { it.isNotEmpty() }.forEach {
            try {
                list.add(it)
            } catch (ex: IllegalArgumentException) {
                throw Exception("Undeclared Permission: $it")
            }
        }
        return list
    }
}

/*
 * Stores ProjectContext in the database as its name, treating null as ALL in both directions.
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.converter.TypeConverter

class ProjectContextConverter: TypeConverter<String, ProjectContext>() {
    override fun getDBValue(model: ProjectContext?): String {
        return if (model == null){ ProjectContext.ALL.name }
        else {model.name}
    }

    override fun getModelValue(data: String?): ProjectContext {
        if(data==null)return ProjectContext.ALL
        // An unknown stored name makes valueOf throw IllegalArgumentException.
        return ProjectContext.valueOf(data)
    }
}

/*
 * Converts an action type to and from the text in its database column, using the enum constant's
 * name.
 */
package com.dordevia.socodevi.data.database.model

import com.raizlabs.android.dbflow.converter.TypeConverter

class ActionConverter: TypeConverter<String, ActionModel.ActionType>() {

    override fun getDBValue(model: ActionModel.ActionType?): String {
        if(model == null)
            return ""
        return model.name
    }

    override fun getModelValue(data: String?): ActionModel.ActionType? {
        if(data == null)
            return null
        // valueOf throws IllegalArgumentException for any text that matches no constant name.
        return ActionModel.ActionType.valueOf(data)
    }
}

/*
 * Checks each top-level key of a UI schema against the form model's property names. It logs any
 * key that matches no field and returns the model unchanged.
 */
@file:JvmName("UiSchemaValidator")

package com.selnorio.androidjsonschemaform.parser

import android.util.JsonReader
import android.util.JsonToken
import java.io.StringReader
import unnamed.AppLogger
import unnamed.FormFieldModel

fun validateUiSchema(formField: FormFieldModel, uiSchema: String): FormFieldModel {
    // An absent section (empty text) has no key to check.
    if(uiSchema.isBlank()) return formField
    val dataJR = JsonReader(StringReader(uiSchema))
    dataJR.beginObject()
    while(dataJR.hasNext()){
        // Each key's value then comes up as a non-name token and is skipped.
        if(dataJR.peek() == JsonToken.NAME){
            val propName = dataJR.nextName()
            if(indexOfProperty(formField, propName) == -1)
                AppLogger.i("Invalid property name \"$propName\" in uiSchema")
        } else dataJR.skipValue()
    }
    dataJR.endObject()
    return formField
}

private fun indexOfProperty(formField: FormFieldModel, prop: String): Int {
    val fields = formField.fields
    // The return exits indexOfProperty itself with the first matching index.
    fields.forEachIndexed{ index, field ->
        if(field.propertyName == prop) return index
    }
    return -1
}

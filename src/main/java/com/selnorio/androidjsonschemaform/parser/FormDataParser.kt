/*
 * Copies values from a JSON data document into a form model's fields, matched by property name.
 * fillFormFields searches the document once per field, each time on a peeked copy, so every search
 * starts at the top-level object. findPropertyReader finds the value, and readValueInto converts
 * it. readObject and readArray call each other for nested containers.
 */
@file:JvmName("FormDataParser")

package com.selnorio.androidjsonschemaform.parser

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Token.BEGIN_ARRAY
import com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT
import com.squareup.moshi.JsonReader.Token.BOOLEAN
import com.squareup.moshi.JsonReader.Token.END_DOCUMENT
import com.squareup.moshi.JsonReader.Token.NAME
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonReader.Token.NUMBER
import com.squareup.moshi.JsonReader.Token.STRING
import okio.buffer
import okio.source
import unnamed.FormField
import unnamed.FormFieldModel

fun fillFormFields(formField: FormFieldModel, formData: String): FormFieldModel {
    // Fields are filled in place, and the same model instance is returned. An absent section
    // (empty text) leaves every field as it is.
    if(formData.isBlank()) return formField
    val dataJR = JsonReader.of(formData.byteInputStream().source().buffer())
    for(i in 0 until formField.fields.size){
        val fieldToFill = formField.fields[i]
        // peekJson leaves dataJR in place, so the copy starts at the document's beginning and may
        // be consumed entirely.
        val copie = dataJR.peekJson()
        val propReader = findPropertyReader(copie, fieldToFill.propertyName)
        if(propReader != null){
            formField.fields[i] = readValueInto(propReader, fieldToFill)
        }
    }
    dataJR.close()
    return formField
}

/* Returns a reader positioned on the value of the given property, or null if absent */
fun findPropertyReader(formDataJR: JsonReader, propertyName: String): JsonReader? {
    // nothing to read at the end of the document
    if(formDataJR.peek() == END_DOCUMENT) return null
    // The data must be an object at the top level; beginObject throws on anything else.
    formDataJR.beginObject()
    var foundedAttr: JsonReader? = null
    while(formDataJR.hasNext()){
        if(formDataJR.peek() == NAME){
            val name = formDataJR.nextName()
            if(name == propertyName)
                // Each value, matched or not, is then skipped by the else branch. With a repeated
                // key such as {"a":1,"a":2}, the last one, 2, is returned.
                foundedAttr = formDataJR.peekJson()
        }
        else
            formDataJR.skipValue()
    }
    formDataJR.endObject()
    return foundedAttr
}

/**
 * Nested objects and nulls are skipped, and numbers become Double.
 */
fun readObject(formDataJR: JsonReader): Map<String, Any>? {
    formDataJR.beginObject()
    val dataObject = HashMap<String, Any>()
    while(formDataJR.hasNext()){
        if(formDataJR.peek() == NAME){
            val fieldName = formDataJR.nextName()
            when(formDataJR.peek()){
                BEGIN_ARRAY -> dataObject[fieldName] = readArray(formDataJR)
                BOOLEAN -> dataObject[fieldName] = formDataJR.nextBoolean()
                NUMBER -> dataObject[fieldName] = formDataJR.nextDouble()
                STRING -> dataObject[fieldName] = formDataJR.nextString()
                else -> formDataJR.skipValue()
            }
        } else {
            formDataJR.skipValue()
        }
    }
    formDataJR.endObject()
    // An object with nothing kept, such as {} or {"a":null}, gives null, not an empty map.
    return if(dataObject.size == 0) null else dataObject
}

fun readArray(formDataJR: JsonReader): ArrayList<Any> {
    formDataJR.beginArray()
    // the type of the first element is used for every element
    val valType = formDataJR.peek()
    var valList = arrayListOf<Any>()
    while(formDataJR.hasNext()){
        when(valType){
            BEGIN_OBJECT -> {
                val objReceived = readObject(formDataJR)
                // So [{}, {"a":1}] gives a list of one map.
                if(objReceived != null) valList.add(objReceived)
            }
            BOOLEAN -> valList.add(formDataJR.nextBoolean())
            NUMBER -> {
                // Numbers are read as text so whole numbers stay Int: "4" gives 4, and "4.5" gives
                // the Double 4.5.
                val numberStr = formDataJR.nextString()
                if(numberStr.contains("."))
                    valList.add(numberStr.toDouble())
                else
                    valList.add(numberStr.toInt())
            }
            STRING -> valList.add(formDataJR.nextString())
            else -> formDataJR.skipValue()
        }
    }
    formDataJR.endArray()
    return valList
}

/**
 * An object with no kept members sets the value to null, as does a JSON null.
 */
fun readValueInto(formDataJR: JsonReader, dataCollectionField: FormField): FormField {
    when(formDataJR.peek()) {
        BEGIN_OBJECT -> dataCollectionField.value = readObject(formDataJR)
        BEGIN_ARRAY -> {
            val array = readArray(formDataJR)
            dataCollectionField.value = array
        }
        NULL -> dataCollectionField.value = null
        BOOLEAN -> dataCollectionField.value = formDataJR.nextBoolean()
        // A lone number always becomes Double: 3 is stored as 3.0, while [3] holds the Int 3.
        NUMBER -> dataCollectionField.value = formDataJR.nextDouble()
        STRING -> dataCollectionField.value = formDataJR.nextString()
        else -> formDataJR.skipValue()
    }
    return dataCollectionField
}

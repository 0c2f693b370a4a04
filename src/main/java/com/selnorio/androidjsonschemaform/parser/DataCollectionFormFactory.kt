/*
 * Builds a FormFieldModel from three JSON strings by creating one empty model, passing it through
 * three steps in turn, and returning it.
 */
package com.selnorio.androidjsonschemaform.parser

import unnamed.FormFieldModel

object DataCollectionFormFactory {

    fun createFormModel(
        customJsonSchema: String,
        uiSchema: String,
        formData: String
    ): FormFieldModel {
        val formFieldModel = FormFieldModel()
        parseFormField(formFieldModel, customJsonSchema)
        validateUiSchema(formFieldModel, uiSchema)
        fillFormFields(formFieldModel, formData)

        return formFieldModel
    }

}

/*
 * Pairs form data and a form id with an optional entity and group.
 */
package com.dordevia.socodevi.data.database.model

data class ValidationFormModel(
         var id: Long = -1,

         var formData: String? = null,

         var formId: String? = null,

         var entity: EntityModelDb? = null,

         var group: GroupModel? = null
)

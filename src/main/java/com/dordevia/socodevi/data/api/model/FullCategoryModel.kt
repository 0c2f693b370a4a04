/*
 * Category data like CategoryModel, plus a use_display id list and a form string that must be
 * passed.
 */
package com.dordevia.socodevi.data.api.model

data class FullCategoryModel(
        var code: String = "",
        var label: String = "",
        var unique: Boolean = false,
        var entities: List<EntityModel> = ArrayList(),
        var use_display: List<Long> = ArrayList(),
        var form: String
)

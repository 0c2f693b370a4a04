/*
 * Category data with its code, label, unique flag and entities, plus one named code constant.
 */
package com.dordevia.socodevi.data.api.model

data class CategoryModel(
    var code: String = "",
    var label: String = "",
    var unique: Boolean = false,
    var entities: List<EntityModel> = ArrayList()
) {

    companion object {

        const val FAMILY_CATEGORY_CODE = "family"
    }
}

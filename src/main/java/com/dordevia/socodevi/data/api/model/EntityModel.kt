/*
 * Entity fields; as a plain class, equality is by identity.
 */
package com.dordevia.socodevi.data.api.model

class EntityModel(
        var id: String? = null,
        var label: String = "",
        var hasSubCategories: Boolean = false,
        var parentId: String? = null
)

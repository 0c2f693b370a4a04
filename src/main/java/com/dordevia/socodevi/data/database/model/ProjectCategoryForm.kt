/*
 * Links a project and category to a JSON form, its current form data and newline-separated name
 * field ids.
 */
package com.dordevia.socodevi.data.database.model

data class ProjectCategoryForm(
        var id: Long = -1,
        var jsonForm: String = "",
        var nameFields: String = "",
        var project: ProjectModel? = null,
        var category: CategoryModelDb? = null,
        var currentJsonFormData:String?=null
) {

    /**
     * Splits nameFields per line, so "a\nb" gives [a, b].
     */
    val nameFieldIds: List<String>
        get() = this.nameFields.lines()
}

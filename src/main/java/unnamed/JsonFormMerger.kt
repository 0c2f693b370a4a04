/*
 * Supplies the zip function that sets gateway json on a stored ProjectCategoryForm, refusing the
 * result when that json is blank.
 */
package unnamed

import com.dordevia.socodevi.data.database.model.ProjectCategoryForm

import io.reactivex.functions.BiFunction

internal class JsonFormMerger : BiFunction<String, ProjectCategoryForm, ProjectCategoryForm> {

    override fun apply(t1: String, t2: ProjectCategoryForm) =
        applyJsonForm(t1, t2)

    /**
     * The passed form is changed in place; a blank json, e.g. "  ", throws after it has already
     * been assigned.
     */
    fun applyJsonForm(jsonForm: String, projectCategoryForm: ProjectCategoryForm) =
        projectCategoryForm.apply { this.jsonForm = jsonForm }
            .takeIf { it.jsonForm.isNotBlank() }
            ?: throw MessageException("Missing ProjectCategoryForm row")

    companion object {
        // A single shared instance is enough because the merger holds no state.
        val instance = JsonFormMerger()
    }
}

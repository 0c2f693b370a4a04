package unnamed

import com.dordevia.socodevi.data.database.model.ProjectModel

/**
 * The project list as ProjectsPresenter drives it.
 */
interface ProjectView : MvpView {

    fun showLoading(isLoading: Boolean)

    fun showEmptyState(isEmpty: Boolean)

    fun showError(messageRes: Int)

    fun showProjects(projects: List<ProjectModel>)
}

/*
 * Loads projects for a view, from the remote gateway when online and from the local database when
 * offline, then sorts them by label on the io scheduler and delivers them on the main thread. The
 * full sorted list is kept in the projects field. filterProjects searches that field without
 * reloading, so until fetchProjects succeeds it shows an empty list. Online results are also
 * written back to the database, so later offline loads have data. Failures become the view's empty
 * state or an error message.
 */
package unnamed

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ProjectContext
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.utils.stripAccents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class ProjectsPresenter(private var gatewayService: GatewayService, private val dbFlowService: DatabaseRepository) : BaseFragmentPresenter<ProjectView>() {

    /**
     * Full sorted list from the last successful load, before the context filter, and empty until
     * one succeeds.
     */
    private var projects: List<ProjectModel> = emptyList()

    private fun getProjects(isConnected: Boolean): Single<List<ProjectModel>> {
        if (!isConnected) {
            AppLogger.debug("Device offline: reading projects from db")
            return dbFlowService.getProjectsRx()
        }
        return gatewayService.getProjects()
    }

    private fun loadProjects(isDeviceOnline: Boolean, context: ProjectContext) {
        getView()?.showLoading(true)
        // subscribeOn moves both the fetch and ProjectSorter onto the io scheduler. An empty
        // source list throws inside the sorter and arrives at the error handler below.
        getDisposables().add(getProjects(isDeviceOnline)
                .map(ProjectSorter.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ e ->
                    getView()?.showLoading(false)
                    when {
                        // exact class match: an empty result shows the empty state
                        e::class == EmptyListException::class -> { AppLogger.logWarning(e); getView()?.showEmptyState(true) }
                        // A 401 maps to the invalid-token message, and any other code maps to the
                        // generic network message.
                        e is NetworkException -> {
                            AppLogger.error("A network error occurred: " + e.code)
                            if (e.code == 401) {
                                getView()?.showError(R.string.all_error_invalid_token)
                            } else {
                                getView()?.showError(R.string.all_error_network_generic)
                            }
                        }
                        else -> {
                            getView()?.showError(R.string.projects_error_unknown)
                            AppLogger.logError(e)
                        }
                    }
                }, { projects ->
                    getView()?.showLoading(false)
                    this.projects = projects
                    // Keeps projects tagged with the requested context or with ALL. For context X,
                    // a list tagged X, Y and ALL yields the X and ALL items.
                    val contextProjects = projects.filterTo(arrayListOf()) { it.context == context || it.context == ProjectContext.ALL }
                    when {
                        // The filtered list can be empty even when the full list was not, and the
                        // view then shows the empty state.
                        contextProjects.isEmpty() -> { AppLogger.warn("No projects in filtered list"); getView()?.showEmptyState(true) }
                        else -> { getView()?.showEmptyState(false); getView()?.showProjects(contextProjects); if (isDeviceOnline) saveProjectsToLocalDb(projects) }
                    }
                })
        )
    }

    private fun saveProjectsToLocalDb(projects: List<ProjectModel>) {
        getDisposables().add(dbFlowService.saveProjects(projects)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { AppLogger.debug("saveProjectsToLocalDB SUCCESS") },
                        { e -> AppLogger.logError(e) }
                )
        )
    }

    // Sorts projects by label and fails on an empty list
    internal class ProjectSorter private constructor() : Function<List<ProjectModel>, List<ProjectModel>> {

        override fun apply(projects: List<ProjectModel>): List<ProjectModel> {
            when {
                projects.isEmpty() -> throw EmptyListException("No projects")
                else -> return projects.sortedWith(LabelComparator())
            }
        }

        /**
         * compare casts both items to ProjectModel, so this comparator works only on ProjectModel
         * lists, whatever T is.
         */
        private class LabelComparator<T> : Comparator<T> {

            override fun compare(o1: T, o2: T): Int {
                return compareValues((o1 as ProjectModel).label, (o2 as ProjectModel).label)
            }
        }

        companion object {
            /**
             * The sorter holds no state, so one shared instance serves every load.
             */
            val instance = ProjectSorter()
        }
    }

    fun fetchProjects(isDeviceOnline: Boolean, projectContext: ProjectContext) {
        loadProjects(isDeviceOnline, projectContext)
    }

    fun filterProjects(filterString: String?) {
        when {
            // A null or empty query restores the full sorted list, including projects outside the
            // loaded context.
            filterString == null || filterString.isEmpty() -> { getView()?.showProjects(projects); return }
            else -> {
                // Both label and query pass through stripAccents and root-locale lowercasing,
                // which makes this a case-insensitive substring test. For example, query "ab"
                // matches label "CAB". It searches the full list, not the context subset.
                val filteredProjects = projects.filterTo(arrayListOf()) { it.label.stripAccents().toLowerCase(Locale.ROOT).contains(filterString.toString().stripAccents().toLowerCase(Locale.ROOT)) }
                getView()?.showProjects(filteredProjects)
            }
        }
    }
}

/*
 * Loads a project's organizations for the view, from the local database when offline and from the
 * gateway when online. The list is sorted through OrganizationSorter and kept for filtering. The
 * request is subscribed on the io scheduler, and its result or error arrives on the main thread,
 * with the loading indicator turned off in both cases. Online results are then saved to the
 * database in a second subscription that only logs its outcome. Both subscriptions go into the
 * base presenter's disposables.
 */
package unnamed

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.utils.stripAccents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class OrganizationPresenter(
    private val gatewayService: GatewayService,
    private val dbFlowService: DatabaseRepository
) : BaseFragmentPresenter<OrganizationView>() {

    private var organizations: List<OrganizationModel> = emptyList()

    fun loadOrganizations(projectId: String, online: Boolean) {

        fetchOrganizations(projectId, online)
    }

    private fun requestOrganizations(projectId: String, online: Boolean): Single<List<OrganizationModel>> {

        return if (!online) {
            AppLogger.debug("Device offline: reading organizations from db")
            dbFlowService.getOrganizationsForProject(projectId)
        } else {
            gatewayService.getOrganizations(projectId)
        }
    }

    private fun fetchOrganizations(projectId: String, online: Boolean) {

        getView()?.showLoading(true)

        // OrganizationSorter throws EmptyListException on an empty list. That reaches onError
        // and shows the empty state instead of an error.
        getDisposables().add(
            requestOrganizations(projectId, online)
                .map(OrganizationSorter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        getView()?.showLoading(false)
                        // Exact class match: subclasses take the generic path below
                        when (it::class) {
                            EmptyListException::class -> {
                                AppLogger.warn(it)
                                getView()?.showEmptyState(true)
                            }
                            else -> {
                                // Any error that is not exactly EmptyListException lands here;
                                // network failures get the generic network message, and everything
                                // else gets the unknown-error message plus a full exception log.
                                if (it is NetworkException) {
                                    AppLogger.error("A network error occurred: ${it.message()}")
                                    getView()?.showError(R.string.all_error_network_generic)
                                } else {
                                    getView()?.showError(R.string.organizations_error_unknown)
                                    AppLogger.exception(it)
                                }
                            }
                        }
                    }
                ) { results ->
                    getView()?.showLoading(false)
                    // Stored as the base list for filterOrganizations; until a load succeeds,
                    // filtering runs on an empty list.
                    organizations = results
                    getView()?.showOrganizations(results)

                    // Only gateway results are saved, since offline results were read from the
                    // database.
                    if (online) {
                        saveOrganizationsLocally(results, projectId)
                    }
                }
        )
    }

    private fun saveOrganizationsLocally(organizations: List<OrganizationModel>, projectId: String) {

        // The save runs on the computation scheduler; a failure is only logged through
        // ErrorLogConsumer, and the view is not told about it.
        getDisposables().add(
            dbFlowService.saveOrganizations(organizations, projectId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveSuccessAction, ErrorLogConsumer)
        )
    }

    fun filterOrganizations(query: String?) {
        // A null or empty query restores the full list through showOrganizations, not
        // showFilteredOrganizations.
        if (query.isNullOrEmpty()) {
            getView()?.showOrganizations(organizations)
            return
        }

        val filtered = mutableListOf<OrganizationModel>()
        organizations.forEach {
            // Both label and query go through stripAccents and Locale.ROOT lower-casing before a
            // substring test, so a query "COOP" matches a label "Rural coop"; the query is
            // normalised again for each organization.
            if (it.label.stripAccents().toLowerCase(Locale.ROOT).contains(query.toString().stripAccents().toLowerCase(Locale.ROOT))) {
                filtered.add(it)
            }
        }
        getView()?.showFilteredOrganizations(filtered)
    }
}

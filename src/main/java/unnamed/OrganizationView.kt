package unnamed

import com.dordevia.socodevi.data.database.model.OrganizationModel

/**
 * The organizations of a project as OrganizationPresenter drives it.
 */
interface OrganizationView : MvpView {

    fun showLoading(isLoading: Boolean)

    fun showEmptyState(isEmpty: Boolean)

    fun showError(messageRes: Int)

    fun showOrganizations(organizations: List<OrganizationModel>)

    fun showFilteredOrganizations(organizations: List<OrganizationModel>)
}

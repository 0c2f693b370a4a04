package unnamed

import com.dordevia.socodevi.data.database.model.OrganizationModel
import io.reactivex.functions.Function

/**
 * Rejects an empty list with EmptyListException so the presenter can show its empty state.
 * Otherwise it sorts by label.
 */
object OrganizationSorter : Function<List<OrganizationModel>, List<OrganizationModel>> {

    override fun apply(organizations: List<OrganizationModel>): List<OrganizationModel> {
        if (organizations.isEmpty()) {
            throw EmptyListException("No organizations")
        }
        // Returns a new sorted list; equal labels keep their input order.
        return organizations.sortedWith(OrganizationLabelComparator())
    }

    private class OrganizationLabelComparator : Comparator<OrganizationModel> {
        override fun compare(a: OrganizationModel, b: OrganizationModel) = compareValues(a.label, b.label)
    }
}

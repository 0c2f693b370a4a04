package unnamed

import com.dordevia.socodevi.data.database.model.EntityModelDb

/**
 * The families screen (FamilyFragment) as CategoryFamilyPresenter drives it.
 */
interface FamilyView : MvpView {

    fun showLoading(loading: Boolean)

    fun showEmpty(empty: Boolean)

    fun showError(messageRes: Int)

    fun showFamilies(families: List<EntityModelDb>)

    fun initAdapter(queuePositionResolver: CategoryFamilyPresenter.QueuePositionResolver)

    /** A null family id and label open the form of a new family. */
    fun openDataCollectionForm(projectId: Long, familyId: Long?, familyLabel: String?)
}

package unnamed

import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb

/**
 * The categories screen of one entity (CategoriesFragment) as CategoriesPresenter drives it.
 */
interface CategoriesView : MvpView {

    fun showLoading(show: Boolean)

    fun showEmptyState(show: Boolean)

    fun showError(messageRes: Int)

    fun showCategoriesAndEntities(categoriesModel: List<CategoryModelDb>, entitiesModel: List<EntityModelDb>,
                                  dbFlowService: DatabaseRepository)

    fun updateCategories(categories: List<CategoryModelDb>, entities: List<EntityModelDb>, dbFlowService: DatabaseRepository)

    /** A null label opens the form of a new entity, titled with the default label. */
    fun openDataCollectionForm(projectId: Long, categoryCode: String, entityId: Long?, parentEntityId: Long?,
                               defaultLabel: String?, label: String?)
}

/*
 * Drives a categories screen. loadCategories records the project id and parent entity id, then
 * fetches categories on the io scheduler and handles the results on the main thread. A non-empty
 * result goes to CategoriesLoadedHandler, which looks up the parent entity, saves the categories
 * if asked, and then shows the categories and active entities read back from the repository.
 * onCategorySelected, onEntityClicked and deleteEntity depend on the stored ids, so they throw
 * MessageException if loadCategories has not run first. Failures are mapped to string resources
 * for the view, and all subscriptions go into disposables.
 */
package unnamed

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.api.model.CategoryModel
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class CategoriesPresenter internal constructor(
        private val categoriesRepository: CategoryRepository,
        private val dbFlowService: DatabaseRepository
) : BaseFragmentPresenter<CategoriesView>() {
    /**
     * Set only by loadCategories and null until then. Every method that opens a form or reloads
     * the list reads it.
     */
    private var selectedProjectId: Long? = null
    /**
     * Set by loadCategories. The completion path of deleteEntity unwraps it with !!.
     */
    private var parentEntityId: Long? = null

    /**
     * Reads synchronously on the calling thread. Its callers run in main-thread observers, which
     * is why the view can be updated directly.
     */
    private fun displayCategoriesFromDb(projectId: Long, parentEntityId: Long) {
        val result: Pair<List<CategoryModelDb>, List<EntityModelDb>> =
                categoriesRepository.getCategoriesAndActiveEntities(projectId, parentEntityId)

        view?.showLoading(false)
        view?.showCategoriesAndEntities(result.first, result.second, dbFlowService)
    }

    private fun fetchCategoriesFromApi(
            saveToDb: Boolean,
            projectId: Long,
            parentCategoryCode: String,
            parentEntityId: Long
    ) {
        // The loading indicator is cleared either in displayCategoriesFromDb or in an error
        // branch.
        view?.showLoading(true)
        // An exception thrown by the onNext handler disposes the stream and arrives in onError. An
        // empty list therefore reaches the EmptyListException branch, and a missing parent entity
        // reaches the generic branch.
        disposables.add(categoriesRepository
                .fetchCategories(saveToDb, projectId, parentCategoryCode, parentEntityId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = CategoriesLoadedHandler(
                                parentEntityId,
                                saveToDb,
                                projectId,
                                parentCategoryCode
                        )::handleCategoriesLoaded,
                        onError = { throwable: Throwable ->
                            view?.showLoading(false)
                            when {
                                // Exact class match, so a subclass of EmptyListException falls
                                // through to the generic branch instead.
                                throwable::class == EmptyListException::class -> {
                                    // An empty result is shown as an empty state rather than as an
                                    // error message.
                                    AppLogger.warn(throwable)
                                    view?.showEmptyState(true)
                                }
                                throwable is NetworkException -> {
                                    AppLogger.warn("A network error occurred: ${throwable.code}")

                                    // Known HTTP codes get specific messages, for example 401
                                    // shows the invalid-token text. Any other code, such as 500,
                                    // falls to the generic network message.
                                    if (throwable.code == 400) {
                                        view?.showError(R.string.all_error_invalid_query)
                                    } else if (throwable.code == 401) {
                                        view?.showError(R.string.all_error_invalid_token)
                                    } else if (throwable.code == 403) {
                                        view?.showError(R.string.all_error_permission_denied)
                                    } else {
                                        view?.showError(R.string.all_error_network_generic)
                                    }
                                }
                                else -> {
                                    view?.showError(R.string.categories_error_unknown)
                                    AppLogger.error(throwable)
                                }
                            }
                        }
                ))
    }

    /**
     * Opens the form without an entity local id, passing the category label in the fifth argument
     * and null in the sixth.
     */
    fun onCategorySelected(categoryModel: CategoryModelDb) {
        val selectedProjectId = selectedProjectId
                ?: throw MessageException("Not able to get selected project id")
        view?.openDataCollectionForm(
                selectedProjectId,
                categoryModel.code,
                null,
                parentEntityId,
                categoryModel.label,
                null
        )
    }

    /**
     * Flags the entity for deletion through the repository, then reloads the list. The local row
     * is removed only when fromServer is true or the entity was never synced, so a synced entity
     * deleted locally remains in the database.
     */
    fun deleteEntity(fromServer: Boolean, categoryModel: CategoryModelDb, entityModel: EntityModelDb) {
        view?.showLoading(true)

        // There is no EmptyListException branch here. A 403 maps to a categories-specific
        // forbidden message instead of the generic permission message used when fetching.
        disposables.add(categoriesRepository.deleteEntity(fromServer, categoryModel.code, entityModel.localId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            view?.showLoading(false)

                            when (it) {
                                is NetworkException -> {
                                    AppLogger.warn("A network error occurred: ${it.code}")

                                    if (it.code == 400) {
                                        view?.showError(R.string.all_error_invalid_query)
                                    } else if (it.code == 401) {
                                        view?.showError(R.string.all_error_invalid_token)
                                    } else if (it.code == 403) {
                                        view?.showError(R.string.categories_error_forbidden)
                                    } else {
                                        view?.showError(R.string.all_error_network_generic)
                                    }
                                }
                                else -> {
                                    view?.showError(R.string.categories_error_unknown)
                                    AppLogger.error(it)
                                }
                            }
                        },
                        onComplete = {
                            AppLogger.info("Entity ${entityModel.label} flagged toDelete")
                            view?.showLoading(false)

                            if (fromServer || !entityModel.isSync) {
                                // If deletion was from server
                                // or the entity was never synced
                                // delete also from local database
                                FlowManager.getModelAdapter(EntityModelDb::class.java).delete(
                                        entityModel,
                                        FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                                )
                            }

                            val selectedProjectId = selectedProjectId
                                    ?: throw MessageException("Not able to get selected project id")
                            val result = categoriesRepository.getCategoriesAndActiveEntities(
                                    selectedProjectId,
                                    parentEntityId!!
                            )

                            view?.showLoading(false)
                            view?.showCategoriesAndEntities(result.first, result.second, dbFlowService)
                        }
                ))
    }

    /**
     * Opens the form for an existing entity by passing its local id and label, with null in the
     * category-label argument.
     */
    fun onEntityClicked(categoryModel: CategoryModelDb, entityModel: EntityModelDb) {
        val selectedProjectId = selectedProjectId
                ?: throw MessageException("Not able to get selected project id")
        view?.openDataCollectionForm(
                selectedProjectId,
                categoryModel.code,
                entityModel.localId,
                parentEntityId,
                null,
                entityModel.label
        )
    }

    /**
     * The ids are stored before the fetch so that the handlers and later clicks can use them.
     */
    fun loadCategories(
            saveToDb: Boolean,
            projectId: Long,
            parentCategoryCode: String,
            parentEntityId: Long
    ) {
        this.selectedProjectId = projectId
        this.parentEntityId = parentEntityId

        fetchCategoriesFromApi(saveToDb, projectId, parentCategoryCode, parentEntityId)
    }

    /**
     * Only logs its arguments and shows empty lists. It stores no ids and starts no fetch.
     */
    fun prepareCategories(
            projectId: Long,
            categoryCode: String,
            parentEntityId: Long
    ) {
        AppLogger.debug("prepare: $projectId, $categoryCode, $parentEntityId")

        view?.showCategoriesAndEntities(
                ArrayList(),
                ArrayList(),
                dbFlowService
        )
    }

    /**
     * Declared inner so it can reach view, disposables and the repositories. Each instance holds
     * the arguments of one fetch.
     */
    private inner class CategoriesLoadedHandler(
            private val parentEntityId: Long,
            private val saveToDb: Boolean,
            private val projectId: Long,
            private val parentCategoryCode: String
    ) {
        /**
         * Steps run in this order: empty check, hide the empty state, look up the parent entity,
         * then either save and display or display only.
         */
        fun handleCategoriesLoaded(categories: List<CategoryModel>) {
            if (categories.isEmpty()) {
                throw EmptyListException("No categories")
            }

            view?.showEmptyState(false)

            val parentEntity =
                    dbFlowService.getEntityByLocalId(parentEntityId)
                            ?: throw MessageException("Not able to get parent entity for loadCategories")

            if (saveToDb) {
                // Indexing categories[0] is safe here because the empty case has already thrown.
                AppLogger.debug("saveCategoriesToLocalDB ${categories[0].code}, $projectId, $parentCategoryCode, ${parentEntity.serverId}")

                // The save is added to the same disposables set, so it is disposed together
                // with the presenter's other work.
                disposables.add(categoriesRepository
                        .saveCategories(
                                projectId,
                                categories,
                                parentEntity.serverId,
                                parentCategoryCode,
                                parentEntityId
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    ErrorLogger.logError(it)
                                    view?.showLoading(false)
                                    view?.showError(R.string.categories_error_unknown)
                                },
                                onComplete = { ->
                                    AppLogger.debug("saveCategoriesToLocalDB SUCCESS")
                                    displayCategoriesFromDb(projectId, parentEntityId)
                                }
                        ))
            } else {
                // Without saving, it shows whatever the repository already holds for this project
                // and parent entity.
                displayCategoriesFromDb(projectId, parentEntityId)
            }
        }
    }

    /**
     * Logs save errors; the caller tells the view.
     */
    private object ErrorLogger {
        /**
         * Logs only. The save's onError updates the view itself.
         */
        fun logError(throwable: Throwable) {
            AppLogger.error(throwable)
        }
    }
}

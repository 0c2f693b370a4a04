/*
 * Loads a project's families for a view, fetching categories remotely when online and reading the
 * local database otherwise, then filters and selects them. loadFamilies records the project id and
 * starts fetchFamilies. Online, the remote categories pass through CategoriesLoadHandler, which
 * checks them, saves them and then calls showLocalFamilies, so the families on screen come from
 * the database either way. showLocalFamilies caches its results in families, which filterFamilies
 * searches together with a database search. selectedProjectId is shared state that non-empty
 * filtering, selectFamily and clearFamilySelection need, so loadFamilies must run first.
 */
package unnamed

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.api.model.CategoryModel
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.utils.searchable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class CategoryFamilyPresenter(
    private val categoriesRepository: CategoryRepository,
    private val dbFlowService: DatabaseRepository
) : BaseFragmentPresenter<FamilyView>() {

    /**
     * Last non-empty list shown by showLocalFamilies, which filterFamilies matches against. It
     * starts empty through init, so filtering before any load finds no local matches.
     */
    private lateinit var families: List<EntityModelDb>
    /**
     * Set only by loadFamilies and null until then; the methods that read it throw
     * MessageException while it is null.
     */
    private var selectedProjectId: Long? = null

    init {
        families = mutableListOf()
    }

    /**
     * Checks that the first remote category is the family category, saves the categories
     * when online and then shows the families from the local database.
     */
    private class CategoriesLoadHandler(
        private val presenter: CategoryFamilyPresenter,
        private val isOnline: Boolean,
        private val projectId: Long
    ) {
        private object SaveErrorLogger {
            fun logSaveError(throwable: Throwable) {
                AppLogger.error(throwable, "An error occurred while saving families")
            }
        }

        /**
         * Checks run in order: an empty list, then the first category's code compared in lower
         * case to "family" (so "FAMILY" passes), then that category's entities. An exception
         * thrown here inside onNext is handed by RxJava to the subscriber's onError in
         * fetchFamilies, which maps CategoriesException to the generic network error and
         * EmptyListException to the empty state.
         */
        fun onCategoriesLoaded(categoryModels: List<CategoryModel>) {
            if (categoryModels.isEmpty()) {
                throw CategoriesException("No categories")
            }
            if (categoryModels[0].code.lowercase() != "family") {
                throw CategoriesException("First category is not the family category")
            }
            if (categoryModels[0].entities.isEmpty()) {
                throw EmptyListException("No families")
            }
            // Loading stays visible here; it is hidden later by showLocalFamilies or by the save
            // error path.
            presenter.view?.showEmpty(false)

            if (isOnline) {
                AppLogger.debug("saveFamiliesToLocalDB ${categoryModels[0].code}, $projectId")

                // When the save succeeds, families are read back from the database, so online and
                // offline both display the same local data. A failed save is logged and reported.
                presenter.disposables.add(
                    presenter.categoriesRepository.saveCategories(
                        projectId,
                        categoryModels
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            {
                                SaveErrorLogger.logSaveError(it)
                                presenter.view?.showLoading(false)
                                presenter.view?.showError(R.string.families_error_unknown)
                            },
                            { presenter.showLocalFamilies(projectId) }
                        )

                )
            } else {
                presenter.showLocalFamilies(projectId)
            }
        }
    }

    private fun fetchFamilies(
        isOnline: Boolean,
        projectId: Long
    ) {
        // Each ending path turns loading off again: showLocalFamilies, the onError block, or the
        // failed save in CategoriesLoadHandler.
        view?.showLoading(true)
        if (!isOnline) {
            AppLogger.debug("Device offline: reading categories from db")
            showLocalFamilies(projectId)
        } else {
            disposables.add(
                categoriesRepository.getRemoteCategories(projectId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { throwable: Throwable ->
                            view?.showLoading(false)

                            when (throwable.javaClass) {
                                // Matched by exact class through javaClass, so only these two
                                // types reach their own branches; any other type, a subclass
                                // included, goes to the else branch.
                                CategoriesException::class.java -> {
                                    AppLogger.error(throwable)
                                    view?.showError(R.string.all_error_network_generic)
                                }
                                EmptyListException::class.java -> {
                                    AppLogger.info(throwable)
                                    view?.showEmpty(true)
                                }
                                else -> {
                                    when (throwable) {
                                        is NetworkException -> {
                                            AppLogger.warn("A network error occurred: ${throwable.code}")
                                            // HTTP 400 is reported as an invalid query; any other
                                            // code, for example 500, gets the generic network
                                            // message.
                                            if (throwable.code == 400) {
                                                view?.showError(R.string.all_error_invalid_query)
                                            } else {
                                                view?.showError(R.string.all_error_network_generic)
                                            }
                                        }
                                        else -> {
                                            AppLogger.error(throwable, "An unknown error occurred on families")
                                            view?.showError(R.string.families_error_unknown)
                                        }
                                    }
                                }
                            }
                        },
                        onNext = CategoriesLoadHandler(this, isOnline, projectId)::onCategoriesLoaded
                    )
            )
        }
    }

    fun loadFamilies(
        isOnline: Boolean,
        projectId: Long
    ) {
        selectedProjectId = projectId
        fetchFamilies(isOnline, projectId)
    }

    /**
     * An empty result shows the empty state and leaves families unchanged, so a later filter still
     * searches the previously shown list.
     */
    private fun showLocalFamilies(projectId: Long) {
        val results = dbFlowService.getFamilies(projectId)
        if (results.isEmpty()) {
            view?.showLoading(false)
            view?.showEmpty(true)
            AppLogger.info(
                EmptyListException("No families")
            )
        } else {
            view?.showFamilies(results)
            families = results
            view?.showLoading(false)
        }
    }

    /**
     * Gives the view's adapter a resolver that asks the database for an entity's position in the
     * queue by its id.
     */
    fun bindQueuePositionResolver() {
        view?.initAdapter(object : QueuePositionResolver {
            override fun resolve(id: Long): Long {
                return dbFlowService.getPositionInQueue(id)
            }

        })
    }

    /**
     * Reduce family list (match filter to label)
     * Do not show duplicates
     * @param filter String
     */
    fun filterFamilies(filter: String?) {
        // A null or empty filter restores the full cached list and does not read
        // selectedProjectId.
        if (filter.isNullOrEmpty()) {
            view?.showFamilies(families)
        } else {

            // Show local search in results
            val options: MutableList<EntityModelDb> = mutableListOf()
            // The label and the filter both go through searchable() before the substring test, so
            // both sides are compared in the same form.
            options.addAll(families.filter {
                it.label.searchable().contains(filter.searchable())
            })

            // Database matches of type "family" are appended after the local ones, skipping any
            // equal to a local match; this throws MessageException if loadFamilies was never
            // called.
            options.addAll(
                dbFlowService.searchEntities(
                    selectedProjectId ?: throw MessageException("Not able to get selected project id"), "family", filter
                ).filterNot {
                    options.contains(it)
                }
            )

            // Deduplicating by localId also drops entries that differ under equals but share a
            // localId, keeping the first, which is the local match.
            view?.showFamilies(options.distinctBy { it.localId })
        }
    }

    /**
     * Opens the form with the chosen family's id and label; clearFamilySelection opens the same
     * form with neither.
     */
    fun selectFamily(familyModel: EntityModelDb) {
        val projectId = selectedProjectId
            ?: throw MessageException("Not able to get selected project id")
        view?.openDataCollectionForm(
            projectId,
            familyModel.localId,
            familyModel.label
        )
    }

    fun clearFamilySelection() {
        val projectId = selectedProjectId
            ?: throw MessageException("Not able to get selected project id")
        view?.openDataCollectionForm(
            projectId,
            null,
            null
        )
    }

    interface QueuePositionResolver {
        fun resolve(id: Long): Long
    }
}

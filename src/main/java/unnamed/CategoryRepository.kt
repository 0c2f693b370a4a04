/*
 * Loads and stores categories and their entities, choosing between the remote gateway and the
 * local DbFlow store. fetchCategories reads from the server only when the device is online and the
 * parent entity is synced, and otherwise builds the list from the database. saveCategories first
 * prunes synced entities that the server dropped, then converts and saves the new list.
 * deleteEntity clears the entity's queued actions, then either deletes it on the server or marks
 * it locally and queues a DELETE action. Database reads and checks run when a method is called, so
 * their exceptions are thrown directly rather than through the returned stream.
 */
package unnamed

import com.dordevia.socodevi.data.api.model.CategoryModel
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.Completable
import io.reactivex.Flowable
import kotlin.Pair

class CategoryRepository(
        private var gatewayService: GatewayService,
        private val dbFlowService: DatabaseRepository,
        private val fileService: BackupManager,
        private val dataConverter: DataMapper
) {

    // Deletes synced local entities that the server no longer returns for their category
    private fun removeStaleEntities(projectId: Long,
                                    newCategories: List<CategoryModel>,
                                    parentCategoryCode: String?,
                                    parentEntityId: Long?) {
        // A null parent code skips only the categories other than the family.
        newCategories.forEach { newCategory ->
            val oldEntities = if (newCategory.code == FAMILY_CODE) {
                dbFlowService.getFamilies(projectId)
            } else {
                // The debug call returns Unit, so this ends the lambda for this category only and
                // the loop goes on with the next one.
                parentCategoryCode ?: return@forEach AppLogger.debug("Not able to sync entities")
                dbFlowService.getEntitiesByProjectAndParent(projectId, parentCategoryCode, parentEntityId)
            }
            oldEntities.forEach { oldEntity ->
                if (!oldEntity.isSync || oldEntity.category?.code != newCategory.code) {
                    return@forEach
                }

                // Matching is by server id, e.g. a local entity with serverId 7 is kept only if
                // some returned entity has id 7.
                val isEntityPresent = newCategory.entities.any {
                    it.id == oldEntity.serverId
                }

                if (!isEntityPresent) {
                    val databaseWrapper = FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                    FlowManager.getModelAdapter(EntityModelDb::class.java).delete(oldEntity, databaseWrapper)
                }
            }
        }
    }

    fun deleteEntity(isOnline: Boolean, categoryCode: String, entityId: Long): Completable {
        AppLogger.debug("deleteData: $isOnline, $categoryCode, $entityId")

        // This throws at call time, not as a Completable error.
        val dbEntity = dbFlowService.getEntityByLocalId(entityId) ?: throw MessageException("Not able to get entity to be marked for deletion")

        // Every queued action for the entity is removed first, along with its form data file if it
        // has one, so nothing stale is replayed later.
        dbFlowService.getActions(entityId).forEach {
            it.formData?.apply { fileService.deleteFile(this) }
            val wrapper = FlowManager.getWritableDatabaseForTable(ActionModel::class.java)
            FlowManager.getModelAdapter(ActionModel::class.java).delete(it, wrapper)
        }

        // An entity never synced has no server copy, so clearing its actions is all that happens
        // here.
        if (!dbEntity.isSync) {
            AppLogger.warning("Entity is not synchronized")
            return Completable.complete()
        }

        val result: Completable

        if (isOnline) {
            val serverId = dbEntity.serverId ?: throw DatabaseException("Not synchronized entity with no action associated")

            result = gatewayService.deleteEntity(categoryCode, serverId)
        } else {
            // The flag hides the entity from getCategoriesAndActiveEntities until the queued
            // DELETE action is processed.
            dbEntity.isToDelete = true

            val databaseWrapper = FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)

            FlowManager.getModelAdapter(EntityModelDb::class.java).save(dbEntity, databaseWrapper)

            result = createDeleteAction(entityId)
        }

        return result
    }

    fun getCategoriesFromDatabase(projectId: Long,
                                  parentCategoryCode: String,
                                  parentId: Long): Flowable<List<CategoryModel>> {
        AppLogger.debug("getCategories $projectId, $parentCategoryCode, $parentId")

        val categories: MutableList<CategoryModel> = dbFlowService.getCategories().map { dataConverter.toCategoryModel(it) }.toMutableList()

        // The same project and parent query is run again for each category, and the results are
        // sorted by label ignoring case.
        categories.forEach { category ->
            val filteredEntities = dbFlowService.getEntitiesByProjectAndParent(projectId, parentCategoryCode, parentId).map { dataConverter.toEntityPair(it).second }
            category.entities = filteredEntities.sortedWith(EntityLabelComparator())
        }

        return Flowable.fromArray(categories)
    }

    fun getRemoteCategories(projectId: Long): Flowable<List<CategoryModel>> {
        return gatewayService.getCategories(projectId, null, null)
    }

    fun fetchCategories(isOnline: Boolean,
                        projectId: Long,
                        parentCategoryCode: String,
                        entityId: Long): Flowable<List<CategoryModel>> {
        AppLogger.debug("getData: $isOnline, $projectId, $parentCategoryCode, $entityId")
        val dbEntity = dbFlowService.getEntityByLocalId(entityId) ?: throw MessageException("Not able to get category entity")

        if (!isOnline) {
            AppLogger.debug("Device offline: showing db data")
            return getCategoriesFromDatabase(projectId, parentCategoryCode, dbEntity.localId)
        }

        // An unsynced entity has no server id to query by, so local data is used.
        if (!dbEntity.isSync) {
            AppLogger.debug("Entity is not synced yet: showing db data")
            return getCategoriesFromDatabase(projectId, parentCategoryCode, dbEntity.localId)
        }

        return gatewayService.getCategories(projectId, parentCategoryCode, dbEntity.serverId)
    }

    fun getCategoriesAndActiveEntities(projectId: Long, parentId: Long?): Pair<List<CategoryModelDb>, List<EntityModelDb>> {

        val categories = dbFlowService.getCategories()
        // Entities marked for deletion while offline are left out.
        val entities = dbFlowService.getEntitiesByLocalId(projectId, parentId).filter { !it.isToDelete }

        return Pair(categories, entities)
    }

    fun saveCategories(projectId: Long,
                       categories: List<CategoryModel>,
                       connectToEntityCode: String? = null,
                       parentCategoryCode: String? = null,
                       parentEntityId: Long? = null): Completable {
        removeStaleEntities(projectId, categories, parentCategoryCode, parentEntityId)

        // connectToEntityCode is passed to the converter for every category.
        val categoriesModelDb = categories.map { dataConverter.saveCategory(it, projectId, connectToEntityCode) }

        return dbFlowService.saveCategories(categoriesModelDb)
    }

    fun createDeleteAction(entityId: Long): Completable {
        // The entity is looked up again and the action saved only when the Completable is
        // subscribed to; an unknown id then surfaces as an error.
        return Completable.fromAction {
            val dbEntity = dbFlowService.getEntityByLocalId(entityId) ?: throw MessageException("Invalid entity id")

            val action = ActionModel(ActionModel.ActionType.DELETE, dbEntity)

            val databaseWrapper = FlowManager.getWritableDatabaseForTable(ActionModel::class.java)

            FlowManager.getModelAdapter(ActionModel::class.java).save(action, databaseWrapper)
        }
    }

    companion object {
        private const val FAMILY_CODE = "family"
    }
}

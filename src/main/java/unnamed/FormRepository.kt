/*
 * Loads form definitions and saves form data for entities and project categories, using a remote
 * gateway, a local DBFlow database and file storage through the backup manager. A category form is
 * read from the database and, when asked, merged through JsonFormMerger with json fetched from the
 * gateway. Create actions first write the form data to a file, then save validation and action
 * rows that point to that file's relative path and to the entity. The save-action methods defer
 * their work into a Single that runs on subscription, while the other methods do their work and
 * throw when they are called.
 */
package unnamed

import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ProjectCategoryForm
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.raizlabs.android.dbflow.config.FlowManager

import io.reactivex.Completable
import io.reactivex.Single

import java.io.IOException

class FormRepository(
    private val gatewayService: GatewayService,
    private val dbFlowService: DatabaseRepository,
    private val fileService: BackupManager
) {

    fun loadCategoryForm(
        fromGateway: Boolean,
        projectId: Long,
        categoryCode: String,
        entityLocalId: Long?
    ): Single<ProjectCategoryForm> {

        // The gateway fetch and the entity lookup run when this method is called, not on
        // subscription, so a missing entity throws here instead of reaching the returned Single as
        // an error.
        val json = if (fromGateway) {

            // The entity must exist locally; its server id may still be missing
            val entityServerId = entityLocalId?.let {
                (dbFlowService.getEntityByLocalId(it)
                        ?: throw MessageException("Not able to getEntity for getData")).serverId
            }

            gatewayService.fetchJsonForm(projectId, categoryCode, entityServerId)
        } else {

            null
        }

        // With no stored row, a new empty ProjectCategoryForm is used; without gateway json, it is
        // returned unmerged.
        val buildFrom = dbFlowService.getProjectCategoryForm(projectId, categoryCode)
            ?: ProjectCategoryForm()

        val update = Single.just(buildFrom)

        // Merge the gateway's json form into the stored form when one was requested
        return json?.let { Single.zip(it, update, JsonFormMerger.instance) } ?: update
    }

    /**
     * Throws when the entity row is missing, but returns null when the entity exists and has no
     * saved form data.
     */
    fun getFormData(entityLocalId: Long): String? {
        AppLogger.log("getFormData: $entityLocalId")
        val dbEntity = dbFlowService.getEntityByLocalId(entityLocalId)
            ?: throw MessageException("Invalid entity id")

        return dbEntity.currentJsonFormData
    }

    fun saveCreateAction(
        projectId: Long,
        categoryCode: String,
        entityId: String?,
        parentEntityId: Long?,
        synced: Boolean,
        formData: String,
        validate: Boolean,
        saveEntity: Boolean,
        offlineLabel: String
    ): Single<ActionModel> {

        AppLogger.log("saveCreateAction: $projectId $categoryCode $entityId $parentEntityId $synced ...")

        // Nothing runs until subscription; any exception thrown inside is delivered to the
        // subscriber as an error.
        return Single.fromCallable {

            val project = dbFlowService.getProjectById(projectId)
                ?: throw MessageException("Invalid project id")
            val category = dbFlowService.getCategory(categoryCode)
                ?: throw MessageException("Invalid category code")
            // The group may be null when no authentication model is stored; it is then kept as
            // null on the validation and action rows.
            val userGroup = dbFlowService.getAuthenticationModel()?.currentGroup

            // A missing parent row gives a null parent, the same as passing no parent id.
            val parent = parentEntityId?.let {
                dbFlowService.getEntityByLocalId(it)
            }

            // offlineLabel is a format pattern filled with the category label, e.g. "New %s" with
            // label "Well" gives "New Well".
            val label = String.format(offlineLabel, category.label)

            val entity = EntityModelDb(
                entityId,
                label,
                false,
                project,
                category,
                parent
            )

            // Without saveEntity, the entity is only referenced by the rows below and is not
            // written here.
            if (saveEntity) {
                FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java).let { database ->
                    FlowManager.getModelAdapter(EntityModelDb::class.java)
                        .save(entity, database)
                }
            }

            // The file is written after the entity save, so a failure here leaves a saved entity
            // with no action.
            val relativePath = fileService.saveAction(formData)
                ?: throw IOException("Not able to save formData")

            // A validation action needs no separate validation form
            val validation = if (validate) {
                null
            } else {
                // This row and the action below share the same relativePath, so both refer to one
                // stored file.
                ValidationFormModel(
                    formData = relativePath,
                    entity = entity,
                    group = userGroup
                ).apply {
                    FlowManager.getWritableDatabaseForTable(ValidationFormModel::class.java)
                        .let { database ->
                            FlowManager.getModelAdapter(ValidationFormModel::class.java)
                                .save(this, database)
                        }
                }
            }

            // The action row is saved last because it links to the entity and to the optional
            // validation row.
            ActionModel(
                if (validate) ActionModel.ActionType.VALIDATE else ActionModel.ActionType.CREATE,
                entity,
                synced,
                relativePath,
                userGroup,
                validation
            ).apply {
                FlowManager.getWritableDatabaseForTable(ActionModel::class.java).let { database ->
                    FlowManager.getModelAdapter(ActionModel::class.java)
                        .save(this, database)
                }
            }
        }
    }

    fun saveCreateActionUpdate(
        projectId: Long,
        categoryCode: String,
        entityLocalId: Long,
        parentEntityId: Long?,
        synced: Boolean,
        formData: String
    ): Single<ActionModel> {

        AppLogger.log("saveCreateActionUpdate: $projectId $categoryCode $entityLocalId $parentEntityId $synced ...")

        // Unlike saveCreateAction, this reuses an existing entity and always adds a validation
        // form alongside a CREATE action.
        return Single.fromCallable {

            // The entity must already exist; no new entity row is created or saved.
            val entity = dbFlowService.getEntityByLocalId(entityLocalId)
                ?: throw MessageException("Invalid entity id")

            val relativePath = fileService.saveAction(formData)
                ?: throw IOException("Not able to save formData")

            val userGroup = dbFlowService.getAuthenticationModel()?.currentGroup

            val validation = ValidationFormModel(
                formData = relativePath,
                entity = entity,
                group = userGroup
            ).apply {
                FlowManager.getWritableDatabaseForTable(ValidationFormModel::class.java)
                    .let { database ->
                        FlowManager.getModelAdapter(ValidationFormModel::class.java)
                            .save(this, database)
                    }
            }

            ActionModel(
                type = ActionModel.ActionType.CREATE,
                entity = entity,
                isDraft = synced,
                formData = relativePath,
                group = userGroup,
                validationFormModel = validation
            ).apply {
                FlowManager.getWritableDatabaseForTable(ActionModel::class.java)
                    .let { database ->
                        FlowManager.getModelAdapter(ActionModel::class.java)
                            .save(this, database)
                    }
            }
        }
    }


    /**
     * All lookups and writes run at call time, and failures throw directly; the returned
     * Completable is already complete.
     */
    fun saveFormData(
        projectId: Long?,
        categoryCode: String,
        entityLocalId: Long?,
        formData: String?
    ): Completable {
        AppLogger.log("saveFormData: $entityLocalId ...")

        // Without an entity the form data belongs to the project's category form
        if (entityLocalId == null) {
            projectId ?: throw MessageException("Not able to get required project id")

            // update, not save, is used because the row was just found; a null formData clears the
            // stored data.
            dbFlowService.getProjectCategoryForm(projectId, categoryCode)
                ?.also { it.currentJsonFormData = formData }
                ?.let { entity ->

                    FlowManager.getWritableDatabaseForTable(ProjectCategoryForm::class.java)
                        .let { database ->

                            FlowManager.getModelAdapter(ProjectCategoryForm::class.java)
                                .update(entity, database)
                        }
                }
                ?: throw MessageException("Invalid project id or category code")
        } else {
            // Only the entity's currentJsonFormData changes before the existing row is updated.
            dbFlowService.getEntityByLocalId(entityLocalId)
                ?.also { it.currentJsonFormData = formData }
                ?.let { entity ->

                    FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                        .let { database ->

                            FlowManager.getModelAdapter(EntityModelDb::class.java)
                                .update(entity, database)
                        }
                }
                ?: throw MessageException("Invalid entity id")
        }

        return Completable.complete()
    }
}

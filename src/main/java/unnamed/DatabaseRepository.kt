/*
 * Stores and reads the app's local data through DBFlow: projects, categories and entities, forms,
 * organizations, trainings, sessions, registers, pending actions and expiry stamps. Reads either
 * return results directly or wrap DBFlow's Rx queries in Single or Maybe, which run when
 * subscribed. Writes go through each table's model adapter on its writable database, or through
 * FastStoreModelTransaction batches on the shared database definition. Saving a full project runs
 * categories through saveCategory with the family category first, so that entities of later
 * categories can find their family parent by server id. Action rows are replaced by deleting the
 * previous row for a register or session before inserting a new one.
 */
package unnamed

import android.database.sqlite.SQLiteException
import com.dordevia.socodevi.data.api.model.FullCategoryModel
import com.dordevia.socodevi.data.api.model.FullProjectModel
import com.dordevia.socodevi.data.database.AppDatabase
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.ActionModel_Table
import com.dordevia.socodevi.data.database.model.ActionRegisterModel
import com.dordevia.socodevi.data.database.model.ActionRegisterModel_Table
import com.dordevia.socodevi.data.database.model.ActionTrainingModel
import com.dordevia.socodevi.data.database.model.ActionTrainingModel_Table
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb
import com.dordevia.socodevi.data.database.model.AuthenticationModelDb_Table
import com.dordevia.socodevi.data.database.model.AuthenticationModelGroup
import com.dordevia.socodevi.data.database.model.AuthenticationModelGroup_Table
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.CategoryModelDb_Table
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb_Table
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.FormModel_Table
import com.dordevia.socodevi.data.database.model.GroupModel
import com.dordevia.socodevi.data.database.model.GroupModel_Table
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel_Table
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.OrganizationModel_ProjectModel
import com.dordevia.socodevi.data.database.model.OrganizationModel_ProjectModel_Table
import com.dordevia.socodevi.data.database.model.OrganizationModel_Table
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.PeremptionModelDb
import com.dordevia.socodevi.data.database.model.PeremptionModelDb_Table
import com.dordevia.socodevi.data.database.model.ProjectCategoryForm
import com.dordevia.socodevi.data.database.model.ProjectCategoryForm_Table
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.ProjectModel_Table
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel_Table
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.data.database.model.RegisterModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.RegisterModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.RegisterModelDb_Table
import com.dordevia.socodevi.data.database.model.RegisterParticipantForm
import com.dordevia.socodevi.data.database.model.RegisterParticipantForm_Table
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.SessionModelDb_Table
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.data.database.model.TrainingModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.TrainingModelDb_ParticipantModelDb_Table
import com.dordevia.socodevi.data.database.model.TrainingModelDb_Table
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.data.database.model.ValidationFormModel_Table
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.nameAlias
import com.raizlabs.android.dbflow.rx2.kotlinextensions.rx
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.Date

/**
 *  Manage all communications with the DB
 */
class DatabaseRepository {

    /**
     * Shared AppDatabase definition, used by reset, file name and path lookups, and as the runner
     * for the batch transactions below; saveCategory declares a local of the same name that hides
     * it.
     */
    private val database = FlowManager.getDatabase(AppDatabase::class.java)

    /**
     * Saves one category of a project together with the entities and the form it carries. The
     * category row is saved first so entities can reference it. Entities whose server id already
     * exists for this project and category are left untouched, and only new ones are inserted.
     * Finally a ProjectCategoryForm row is added unless the adapter finds one already.
     */
    private fun saveCategory(simpleProject: ProjectModel, simpleCategory: FullCategoryModel) {
        // Keyed by entity server id; the key is nullable because the stored serverId may be null.
        val existingEntities = mutableMapOf<String?, EntityModelDb>()

        // Reuses the stored category for this code when there is one, otherwise builds a new row
        // from the payload; either way it is saved next, so a changed label or unique flag
        // overwrites the stored values.
        val currentCategory = getCategory(simpleCategory.code) ?: CategoryModelDb(
            simpleCategory.code,
            simpleCategory.label,
            simpleCategory.unique
        )

        val database = FlowManager.getWritableDatabaseForTable(CategoryModelDb::class.java)
        FlowManager.getModelAdapter(CategoryModelDb::class.java).save(currentCategory, database)

        // Loads the entities already stored for this project and category pair, to skip
        // re-inserting them below.
        SQLite.select().from(EntityModelDb::class.java)
            .where(EntityModelDb_Table.project_code.eq(simpleProject.code))
            .and(EntityModelDb_Table.category_code.eq(simpleCategory.code))
            .queryList().forEach {
            existingEntities[it.serverId] = it
        }
        // find the families of the project, by server id
        val families = getFamilies(simpleProject.id)
        // Lookup from family server id to family entity. It is built once, before this category's
        // entities are saved. So when the family category itself is saved, its own new entities
        // are not in the map, and only families stored earlier can be found.
        val familiesMap = families.associateBy { it.serverId }
        simpleCategory.entities.forEach {
            // Duplicate ids within one payload are each inserted, because existingEntities is not
            // updated inside this loop.
            if (!existingEntities.containsKey(it.id)) {
                // The parent is resolved only among families: a null parentId, or one that matches
                // no family server id, gives an entity with no parent. For example, parentId "F7"
                // links to the family whose serverId is "F7" when that family is in familiesMap.
                val currentEntity =
                    EntityModelDb(
                        it.id,
                        it.label,
                        it.hasSubCategories,
                        simpleProject,
                        currentCategory,
                        it.parentId?.let { familiesMap[it] }
                    )

                val database = FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                FlowManager.getModelAdapter(EntityModelDb::class.java).save(currentEntity, database)
            }
        }

        // The display fields list becomes one newline-separated string, so ["name", "code"] is
        // stored as "name\ncode". Id 0 is passed for the new row.
        ProjectCategoryForm(
            0,
            simpleCategory.form,
            simpleCategory.use_display.joinToString("\n"),
            simpleProject,
            currentCategory
        ).apply {
            val database = FlowManager.getWritableDatabaseForTable(ProjectCategoryForm::class.java)
            // The existence check guards against saving a second form row on every re-sync; what
            // counts as a match is decided by the adapter's primary key.
            if (!FlowManager.getModelAdapter(ProjectCategoryForm::class.java).exists(this, database)) {
                FlowManager.getModelAdapter(ProjectCategoryForm::class.java)
                    .save(this, database)
            }
        }
    }

    // region getters
    /**
     *  Return the list of entities for a given project and a parent category with its value
     *  this function is only used when accessing entities, except the family category
     */
    fun getEntitiesByProjectAndParent(
        projectId: Long,
        parentCategoryCode: String,
        parentLocalId: Long?
    ): List<EntityModelDb> {
        // Self-join: alias c is the child entity returned and p is its parent, reached through
        // c.parentEntity_localId. The project is matched through pm by code and filtered by
        // numeric id. Only child rows whose parent has the given category and local id come back,
        // and only the listed columns are filled.
        AppLogger.log("[DB] getEntities $projectId, $parentCategoryCode, $parentLocalId")
        return SQLite.select(
            EntityModelDb_Table.localId.withTable("c".nameAlias),
            EntityModelDb_Table.serverId.withTable("c".nameAlias),
            EntityModelDb_Table.label.withTable("c".nameAlias),
            EntityModelDb_Table.isHasSubCategories.withTable("c".nameAlias),
            EntityModelDb_Table.project_code.withTable("c".nameAlias),
            EntityModelDb_Table.category_code.withTable("c".nameAlias),
            EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias)
        )
            .from(EntityModelDb::class.java).`as`("c")
            .innerJoin(EntityModelDb::class.java).`as`("p").on(
                EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias).eq(
                    EntityModelDb_Table.localId.withTable("p".nameAlias)
                )
            ).innerJoin(ProjectModel::class.java).`as`("pm").on(
                EntityModelDb_Table.project_code.withTable("c".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectModel_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(EntityModelDb_Table.category_code.withTable("p".nameAlias).eq(parentCategoryCode))
            .and(EntityModelDb_Table.localId.withTable("p".nameAlias).eq(parentLocalId)).queryList()
    }

    /**
     *  Return the list of entities for a given project whose parent has the given local id
     */
    fun getEntitiesByLocalId(
        projectId: Long,
        parentLocalId: Long?
    ): List<EntityModelDb> {
        // Same child and parent join as getEntitiesByProjectAndParent, without the parent category
        // filter and with isToDelete also loaded. Children whose parent_localId is null never
        // match the inner join.
        AppLogger.log("[DB] getEntitiesLocalId $projectId, $parentLocalId")
        return SQLite.select(
            EntityModelDb_Table.localId.withTable("c".nameAlias),
            EntityModelDb_Table.serverId.withTable("c".nameAlias),
            EntityModelDb_Table.label.withTable("c".nameAlias),
            EntityModelDb_Table.isHasSubCategories.withTable("c".nameAlias),
            EntityModelDb_Table.isToDelete.withTable("c".nameAlias),
            EntityModelDb_Table.project_code.withTable("c".nameAlias),
            EntityModelDb_Table.category_code.withTable("c".nameAlias),
            EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias)
        )
            .from(EntityModelDb::class.java).`as`("c")
            .innerJoin(EntityModelDb::class.java).`as`("p").on(
                EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias).eq(
                    EntityModelDb_Table.localId.withTable("p".nameAlias)
                )
            ).innerJoin(ProjectModel::class.java).`as`("pm").on(
                EntityModelDb_Table.project_code.withTable("c".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectModel_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(EntityModelDb_Table.localId.withTable("p".nameAlias).eq(parentLocalId))
            .queryList()
    }

    /**
     * Primary lookup by local id; null when no row matches.
     */
    fun getEntityByLocalId(localId: Long): EntityModelDb? {
        AppLogger.log("[DB] getEntity $localId")
        return SQLite.select().from(EntityModelDb::class.java)
            .where(EntityModelDb_Table.localId.eq(localId))
            .querySingle()
    }

    /**
     * Lookup by server id; querySingle returns the first matching row, or null when there is none.
     */
    fun getEntityByServerId(entityServerId: String): EntityModelDb? {
        AppLogger.log("[DB] getEntity $entityServerId")
        return SQLite.select().from(EntityModelDb::class.java)
            .where(EntityModelDb_Table.serverId.eq(entityServerId))
            .querySingle()
    }

    /**
     * Returns the project's entities in the category coded "family", joining through project code
     * to filter by numeric project id. saveCategory uses the result to resolve parent ids.
     */
    fun getFamilies(projectId: Long): List<EntityModelDb> {
        AppLogger.log("[DB] getFamilies $projectId")
        return SQLite.select(
            EntityModelDb_Table.localId.withTable("em".nameAlias),
            EntityModelDb_Table.serverId.withTable("em".nameAlias),
            EntityModelDb_Table.label.withTable("em".nameAlias),
            EntityModelDb_Table.isHasSubCategories.withTable("em".nameAlias),
            EntityModelDb_Table.project_code.withTable("em".nameAlias),
            EntityModelDb_Table.category_code.withTable("em".nameAlias),
            EntityModelDb_Table.parentEntity_localId.withTable("em".nameAlias)
        )
            .from(EntityModelDb::class.java).`as`("em")
            .innerJoin(ProjectModel::class.java).`as`("pm").on(
                EntityModelDb_Table.project_code.withTable("em".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectModel_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(EntityModelDb_Table.category_code.withTable("em".nameAlias).eq("family"))
            .queryList()
    }

    /**
     *  Return the survey form of an organization for a given type
     */
    fun getFormByOrganization(organizationId: String, type: Int): Single<FormModel> {
        // organizationId is parsed with toLong, so a non-numeric id throws NumberFormatException
        // when this method is called, before any subscription. When no form matches,
        // Maybe.toSingle makes the Single fail with NoSuchElementException instead of emitting.
        AppLogger.log("[DB] getForm $organizationId, $type")
        return SQLite.select().from(FormModel::class.java)
            .where(FormModel_Table.organizationId.eq(organizationId.toLong()))
            .and(FormModel_Table.type.eq(type))
            .rx()
            .querySingle()
            .toSingle()
    }

    /**
     * Groups reach a user through the AuthenticationModelGroup link table; only group id and label
     * are selected, so other group fields stay unset in the results.
     */
    fun getGroups(userCode: Int): Single<List<GroupModel>> {
        AppLogger.log("[DB] getGroups $userCode")
        return SQLite.select(
            GroupModel_Table.id.withTable("G".nameAlias),
            GroupModel_Table.label.withTable("G".nameAlias)
        )
            .from(GroupModel::class.java).`as`("G")
            .innerJoin(AuthenticationModelGroup::class.java).`as`("A")
            .on(
                GroupModel_Table.id.withTable("G".nameAlias).eq(
                    AuthenticationModelGroup_Table.groupModel_id.withTable("A".nameAlias)
                )
            )
            .where(AuthenticationModelGroup_Table.authenticationModelDb_code.eq(userCode))
            .rx()
            .queryList()
    }

    /**
     *  Return a management tool value for a specific organization on a specific date
     */
    fun getManagementToolsValuesForForm(
        organizationId: String,
        date: String
    ): Single<List<ManagementToolsValueModel>> {
        // Matches organization and date as exact strings, so the date must use the same format it
        // was stored with.
        AppLogger.log("[DB] getManagementToolsValuesForForm $organizationId, $date")
        return SQLite.select().from(ManagementToolsValueModel::class.java)
            .where(ManagementToolsValueModel_Table.organization_id.eq(organizationId))
            .and(ManagementToolsValueModel_Table.date.eq(date))
            .rx()
            .queryList()
    }

    /**
     * Joins organizations to projects through the OrganizationModel_ProjectModel link table;
     * despite its name, projectId is compared with the project code column.
     */
    fun getOrganizationsForProject(projectId: String): Single<List<OrganizationModel>> {
        AppLogger.log("[DB] getOrganizationsForProjectId $projectId")
        return SQLite.select()
            .from(OrganizationModel::class.java)
            .innerJoin(OrganizationModel_ProjectModel::class.java)
            .on(OrganizationModel_ProjectModel_Table.organizationModel_id.eq(OrganizationModel_Table.id))
            .where(OrganizationModel_ProjectModel_Table.projectModel_code.eq(projectId))
            .rx()
            .queryList()
    }

    /**
     * Returns the list of participants for a specific training
     */
    fun getParticipants(trainingId: Long): List<ParticipantModelDb> {
        // Joins participants to the training link table and keeps those linked to trainingId; an
        // unknown id gives an empty list.
        AppLogger.log("[DB] getParticipants $trainingId")
        return SQLite.select()
            .from(ParticipantModelDb::class.java).`as`("pm")
            .innerJoin(TrainingModelDb_ParticipantModelDb::class.java).`as`("tp")
            .on(
                ParticipantModelDb_Table.id.withTable("pm".nameAlias).eq(
                    TrainingModelDb_ParticipantModelDb_Table.participantModelDb_id
                        .withTable("tp".nameAlias)
                )
            )
            .where(TrainingModelDb_ParticipantModelDb_Table.trainingModelDb_id.eq(trainingId))
            .queryList()
    }

    /**
     * Returns the list of participants ids for a specific session
     */
    fun getParticipation(sessionId: Long): List<Long> {
        // Reads only the participant foreign key from the session link table, then mapNotNull
        // drops link rows whose participant reference is null, leaving plain participant ids.
        AppLogger.log("[DB] getParticipation $sessionId")
        return SQLite.select(SessionModelDb_ParticipantModelDb_Table.participantModelDb_id)
            .from(SessionModelDb_ParticipantModelDb::class.java)
            .where(SessionModelDb_ParticipantModelDb_Table.sessionModelDb_id.eq(sessionId))
            .queryList()
            .mapNotNull { it.participantModelDb?.id }
    }

    /**
     * Returns the id of the first action row for the entity, as read by longValue. An
     * SQLiteException is logged and turned into -1, so callers must treat -1 as "not available".
     */
    fun getPositionInQueue(entityLocalId: Long): Long {
        AppLogger.log("[DB] getPositionInQueue $entityLocalId")
        return try {
            SQLite.select(ActionModel_Table.id)
                .from(ActionModel::class.java)
                .where(ActionModel_Table.entity_localId.eq(entityLocalId))
                .longValue()
        } catch (exception: SQLiteException) {
            AppLogger.error(exception, "Not able to get item position in queue")
            -1L
        }
    }

    /**
     * Lookup by numeric project id; null when absent.
     */
    fun getProjectById(projectId: Long): ProjectModel? {
        AppLogger.log("[DB] getProject $projectId")
        return SQLite.select().from(ProjectModel::class.java).where(ProjectModel_Table.id.eq(projectId)).querySingle()
    }

    /**
     * Lookup by project code, the key that other tables reference; null when absent.
     */
    fun getProjectByCode(projectCode: String): ProjectModel? {
        AppLogger.log("[DB] getProject $projectCode")
        return SQLite.select().from(ProjectModel::class.java).where(ProjectModel_Table.code.eq(projectCode)).querySingle()
    }

    /**
     * Joins the category form to its project through the project code. It returns the single form
     * row for the category, with only the listed columns filled. saveProjectCategoryForm uses it
     * to decide between updating and creating.
     */
    fun getProjectCategoryForm(projectId: Long, categoryCode: String): ProjectCategoryForm? {
        AppLogger.log("[DB] getProjectCategoryForm $projectId, $categoryCode")
        return SQLite.select(
            ProjectCategoryForm_Table.id.withTable("pcf".nameAlias),
            ProjectCategoryForm_Table.jsonForm.withTable("pcf".nameAlias),
            ProjectCategoryForm_Table.nameFields.withTable("pcf".nameAlias),
            ProjectCategoryForm_Table.project_code.withTable("pcf".nameAlias),
            ProjectCategoryForm_Table.category_code.withTable("pcf".nameAlias),
            ProjectCategoryForm_Table.currentJsonFormData.withTable("pcf".nameAlias)
        )
            .from(ProjectCategoryForm::class.java).`as`("pcf")
            .innerJoin(ProjectModel::class.java).`as`("pm").on(
                ProjectCategoryForm_Table.project_code.withTable("pcf".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectCategoryForm_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(ProjectCategoryForm_Table.category_code.eq(categoryCode))
            .querySingle()
    }

    /**
     *  Return a raw data value for a specific organization on a specific date
     */
    fun getRawDataValuesForForm(
        organizationId: String,
        date: String
    ): Single<List<RawDataValueModel>> {
        // Exact string match on organization and date, like getManagementToolsValuesForForm.
        AppLogger.log("[DB] getRawDataValuesForForm $organizationId, $date")
        return SQLite.select().from(RawDataValueModel::class.java)
            .where(RawDataValueModel_Table.organization_id.eq(organizationId))
            .and(RawDataValueModel_Table.date.eq(date))
            .rx()
            .queryList()
    }

    /**
     * Return the register corresponding to registerId
     */
    fun getRegisterById(registerId: Long): RegisterModelDb? {
        // Null when the id matches no register.
        AppLogger.log("[DB] getRegister $registerId")
        return SQLite.select().from(RegisterModelDb::class.java)
            .where(RegisterModelDb_Table.id.eq(registerId))
            .querySingle()
    }


    /**
     * Returns the register's pending action or null; saveRegisterAction uses it to remove the
     * previous action before inserting a new one.
     */
    fun getActionRegisterByRegisterId(registerId: Long) : ActionRegisterModel? {
        return  SQLite.select().from(ActionRegisterModel::class.java)
            .where(ActionRegisterModel_Table.registerModelDb_id.eq(registerId)).querySingle()
    }

    /**
     * Return the register answer corresponding to registerId and participantId
     */
    fun getRegisterAnswer(registerId: Long, participantId: Long): RegisterParticipantForm? {
        // One answer per register and participant pair; null when that participant has not
        // answered yet.
        AppLogger.log("[DB] getRegister Answer r:$registerId p:$participantId")
        return SQLite.select().from(RegisterParticipantForm::class.java)
            .where(RegisterParticipantForm_Table.register_id.eq(registerId))
            .and(RegisterParticipantForm_Table.participant_id.eq(participantId))
            .querySingle()
    }

    /**
     * Returns the list of participants for a specific register
     */
    fun getRegisterParticipants(registerId: Long): List<ParticipantModelDb> {
        // Same link-table join as getParticipants, through the register link table.
        AppLogger.log("[DB] getRegisterParticipants $registerId")
        return SQLite.select()
            .from(ParticipantModelDb::class.java).`as`("pm")
            .innerJoin(RegisterModelDb_ParticipantModelDb::class.java).`as`("tp")
            .on(
                ParticipantModelDb_Table.id.withTable("pm".nameAlias).eq(
                    RegisterModelDb_ParticipantModelDb_Table.participantModelDb_id
                        .withTable("tp".nameAlias)
                )
            )
            .where(RegisterModelDb_ParticipantModelDb_Table.registerModelDb_id.eq(registerId))
            .queryList()
    }

    /**
     * Return the register for a specific project
     */
    fun getRegisters(projectCode: String): Single<List<RegisterModelDb>> {
        // Filters registers by project code; an unknown code gives an empty list.
        AppLogger.log("[DB] getRegisters $projectCode")
        return SQLite.select().from(RegisterModelDb::class.java)
            .where(RegisterModelDb_Table.project_code.eq(projectCode))
            .rx()
            .queryList()
    }

    /**
     * Return the session corresponding to sessionId
     */
    fun getSessionById(sessionId: Long): SessionModelDb? {
        // Null when the id matches no session.
        AppLogger.log("[DB] getSession $sessionId")
        return SQLite.select().from(SessionModelDb::class.java)
            .where(SessionModelDb_Table.id.eq(sessionId))
            .querySingle()
    }

    /**
     * Finds the action that points at the given validation form, or null when there is none.
     */
    fun getValidateAction(validationFormId: Long): ActionModel? {
        AppLogger.log("[DB] toValidateAction $validationFormId")

        return SQLite.select().from(ActionModel::class.java).`as`("am")
            .where(
                ActionModel_Table.validationFormModel_id.eq(validationFormId)
            ).querySingle()
    }

    /**
     *  Return the training corresponding to trainingId
     */
    fun getTrainingById(trainingId: Long): Maybe<TrainingModelDb> {
        // Maybe completes empty rather than failing when no training has this id.
        AppLogger.log("[DB] getTraining $trainingId")
        return SQLite.select().from(TrainingModelDb::class.java)
            .where(TrainingModelDb_Table.id.eq(trainingId))
            .rx()
            .querySingle()
    }

    /**
     * Action row for a session, or null; saveSessionAction replaces it.
     */
    fun getActionTraining(sessionId: Long) : ActionTrainingModel? {
        return SQLite.select().from(ActionTrainingModel::class.java)
            .where(ActionTrainingModel_Table.sessionModelDb_id.eq(sessionId)).querySingle()
    }

    /**
     * Return the complete trainings list for a given project
     */
    fun getTrainings(projectCode: String): Single<List<TrainingModelDb>> {
        // Rx query filtered by project code; the list is empty when nothing matches.
        AppLogger.log("[DB] getTrainings $projectCode")
        return SQLite.select().from(TrainingModelDb::class.java)
            .where(TrainingModelDb_Table.project_code.eq(projectCode))
            .rx()
            .queryList()
    }

    /**
     * Null when the id matches no validation form.
     */
    fun getValidationById(validationId: Long): ValidationFormModel? {
        AppLogger.log("[DB] getValidation $validationId")
        return SQLite.select().from(ValidationFormModel::class.java)
            .where(ValidationFormModel_Table.id.eq(validationId))
            .querySingle()
    }
    // endregion

    // region 'deletes'
    fun clearTables() {
        // Deletes every row of the four project structure tables, with entities first, then
        // categories, projects and category forms. Actions, registers, trainings, sessions and
        // stored values are left in place. Each delete runs as soon as it is reached, not inside
        // one transaction.
        AppLogger.log("[DB] Clearing tables for BPO")
        SQLite.delete(EntityModelDb::class.java).execute()
        SQLite.delete(CategoryModelDb::class.java).execute()
        SQLite.delete(ProjectModel::class.java).execute()
        SQLite.delete(ProjectCategoryForm::class.java).execute()
    }
    // endregion

    fun saveRegisterAction(registerModelDb: RegisterModelDb) {
        // Replaces the register's action: the action returned by getActionRegisterByRegisterId is
        // deleted, if any, and a new one is always saved afterwards.
        val action = getActionRegisterByRegisterId(registerModelDb.id)
        action?.let {
            val adapter = FlowManager.getModelAdapter(ActionRegisterModel::class.java)
            val database = FlowManager.getWritableDatabaseForTable(ActionRegisterModel::class.java)
            adapter.delete(it, database)
        }
        // Id 0 builds a fresh action row for the register, stamped now.
        val actionRegister = ActionRegisterModel(0, Date(), registerModelDb)
        val adapter = FlowManager.getModelAdapter(ActionRegisterModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ActionRegisterModel::class.java)
        adapter.save(actionRegister, database)
    }

    /**
     * Returns true when no stamp exists for the key, or when more than maxAgeMillis has passed
     * since the stored time. For example, stored 1000, now 5000, max 3000: 4000 > 3000 gives true.
     * An age exactly equal to the maximum counts as not expired.
     */
    fun isPeremptionExpired(key: String, maxAgeMillis: Long): Boolean {
        return SQLite.select().from(PeremptionModelDb::class.java)
            .where(PeremptionModelDb_Table.id.eq(key))
            .querySingle()?.let {
                System.currentTimeMillis() - it.time > maxAgeMillis || false
            } ?: true
    }

    /**
     * Same replace pattern as saveRegisterAction: drops the session's existing training action, if
     * any, then saves a new one with id 0 stamped with the current date.
     */
    fun saveSessionAction(sessionModelDb: SessionModelDb) {
        val action = getActionTraining(sessionModelDb.id)
        action?.let {
            val adapter = FlowManager.getModelAdapter(ActionTrainingModel::class.java)
            val database = FlowManager.getWritableDatabaseForTable(ActionTrainingModel::class.java)
            adapter.delete(it, database)
        }
        val actionTraining = ActionTrainingModel(0, Date(), sessionModelDb)
        val adapter = FlowManager.getModelAdapter(ActionTrainingModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ActionTrainingModel::class.java)
        adapter.save(actionTraining, database)
    }

    /**
     * The subquery selects every session id that still has a training action, and the delete
     * removes all other sessions. The delete runs synchronously when this method is called. The
     * returned Completable is already complete and repeats no work on subscription.
     */
    fun deleteSessionsWithoutAction(): Completable {
        // Used as a subquery inside notIn, so it is never run as a list on its own.
        val sessionsId = SQLite.select(ActionTrainingModel_Table.sessionModelDb_id).from(ActionTrainingModel::class.java)
        val d =SQLite.delete(SessionModelDb::class.java)
            .where(SessionModelDb_Table.id.notIn(sessionsId)).executeUpdateDelete()

        // d is the number of deleted session rows, as returned by executeUpdateDelete.
        AppLogger.log("delete result: %d", d)

        return Completable.complete()

    }

    // region 'saves'
    fun saveCategories(categories: List<CategoryModelDb>): Completable {
        // Nothing is saved here; SaveCategoriesCompletable runs when the Completable is
        // subscribed.
        AppLogger.log("[DB] saveCategoriesRx $categories")
        // create a save query for all the categories
        return Completable.create(SaveCategoriesCompletable(categories))
    }
    // endregion

    fun reset() {
        // Resets the whole database through DBFlow's definition.
        database.reset()
    }

    fun getDatabaseFileName(): String {
        // Bare file name of the database; getDatabasePath turns it into a directory.
        return database.databaseFileName
    }

    /**
     * Each project row is saved, then its categories through saveCategory. Everything runs inside
     * Completable.create, so nothing happens until subscription. An exception thrown while saving
     * ends the stream with onError, and projects already saved stay saved.
     */
    fun saveFullProjects(fullProjectModelList: List<FullProjectModel>): Completable {
        AppLogger.log("[DB] saveFullProjectList")

        return Completable.create { emitter ->
            fullProjectModelList.forEach { fullProjectModel ->
                val simpleProject = ProjectModel(
                    fullProjectModel.code,
                    fullProjectModel.id,
                    fullProjectModel.label,
                    fullProjectModel.context
                ).apply {
                    // The project must be stored before its categories, because getFamilies inside
                    // saveCategory finds families through the project table.
                    val database = FlowManager.getWritableDatabaseForTable(ProjectModel::class.java)
                    FlowManager.getModelAdapter(ProjectModel::class.java).save(this, database)
                }

                // Saving all the categories
                fullProjectModel.categories
                    .partition { it.code == "family" } // to save families first
                    .let { (families, otherCategories) ->
                        families.forEach { category -> saveCategory(simpleProject, category) }
                        // partition keeps the original order inside each group. A project with
                        // categories [plot, family, crop] is saved as family, then plot, then
                        // crop, so plot and crop entities can link to family parents.
                        otherCategories.forEach { category -> saveCategory(simpleProject, category) }
                    }
            }
            // Reached only when every project and category was saved without throwing.
            emitter.onComplete()
        }
    }

    /**
     * Parent directory of the database file with a trailing slash, built from the app context's
     * database path for getDatabaseFileName.
     */
    fun getDatabasePath(): String = FlowManager.getContext().getDatabasePath(getDatabaseFileName()).parent + "/"

    // region 'saves' models
    fun saveManagementToolsValue(valueModel: ManagementToolsValueModel): Completable {
        AppLogger.log("[DB] saveManagementToolsValueModelToDB $valueModel")
        // fromAction defers SaveManagementToolsValueAction until subscription; a thrown exception
        // becomes onError.
        return Completable.fromAction(SaveManagementToolsValueAction(valueModel))
    }

    fun deleteAction(action : ActionModel) {
        AppLogger.log("[DB] deleteAction $action")
        // Deletes the given action row through its adapter; the row is matched by the adapter's
        // primary key.
        val adapter = FlowManager.getModelAdapter(ActionModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ActionModel::class.java)
        adapter.delete(action, database)

    }

    /**
     *  Save the survey form in the database
     */
    fun saveForm(formModel: FormModel, organizationId: String, type: Int): Completable {
        AppLogger.log("[DB] saveModelToDb $formModel, $organizationId, $type")
        // Deferred like the other fromAction wrappers; the organization id and type are passed
        // through with the form.
        return Completable.fromAction(SaveFormAction(formModel, organizationId, type))
    }

    /**
     * Delete a list of management tool values from the DB
     */
    fun deleteManagementToolsValues(managementToolsValues: List<ManagementToolsValueModel>): Completable {
        AppLogger.log("[DB] deleteManagementToolsValues $managementToolsValues")
        // The whole list is handed to DeleteManagementToolsValuesAction, which runs on
        // subscription.
        return Completable.fromAction(DeleteManagementToolsValuesAction(managementToolsValues))
    }

    /**
     * Save a list of organization to the DB
     */
    fun saveOrganizations(
        organizationModels: List<OrganizationModel>,
        projectId: String
    ): Completable {
        AppLogger.log("[DB] saveOrganizations $organizationModels, $projectId")
        // Runs SaveOrganizationsAction on subscription with the project id, which
        // getOrganizationsForProject compares with project codes.
        return Completable.fromAction(SaveOrganizationsAction(organizationModels, projectId))
    }

    fun deleteRawDataValues(rawDataValues: List<RawDataValueModel>): Completable {
        AppLogger.log("[DB] deleteRawDataValues $rawDataValues")
        // Deferred until subscription, like deleteManagementToolsValues.
        return Completable.fromAction(DeleteRawDataValuesAction(rawDataValues))
    }

    fun saveProjectCategoryForm(projectId: Long, categoryCode: String, jsonForm: String) {
        // Updates the stored form for this project and category, or builds a blank one. Category
        // and project are looked up again and may be set to null when the code or id is unknown.
        // Only jsonForm is replaced, and other fields of an existing row keep their values. The
        // save runs synchronously on the calling thread.
        AppLogger.log("[DB] saveProjectCategoryForm $projectId, $categoryCode, $jsonForm")
        (getProjectCategoryForm(projectId, categoryCode)?:ProjectCategoryForm()).apply {
            category = getCategory(categoryCode)
            project = getProjectById(projectId)
            this.jsonForm = jsonForm
            val adapter = FlowManager.getModelAdapter(ProjectCategoryForm::class.java)
            val database = FlowManager.getWritableDatabaseForTable(ProjectCategoryForm::class.java)
            adapter.save(this, database)
        }
    }

    /**
     * Removes the given register action through its adapter, matched by primary key.
     */
    fun deleteRegisterAction(action: ActionRegisterModel) {
        AppLogger.log("[DB] deleteRegisterAction $action")

        val databaseActionRegister = FlowManager.getWritableDatabaseForTable(ActionRegisterModel::class.java)
        FlowManager.getModelAdapter(ActionRegisterModel::class.java).delete(action, databaseActionRegister)
    }

    /**
     * Save a list of projects to the DB
     */
    fun saveProjects(projectModels: List<ProjectModel>): Completable {
        AppLogger.log("[DB] saveProjects $projectModels")
        // SaveProjectsIfAbsentAction runs on subscription with the full list.
        return Completable.fromAction(SaveProjectsIfAbsentAction(projectModels))
    }

    fun deleteTrainingAction(action : ActionTrainingModel) {
        // Removes one training action row, matched by the adapter's primary key.
        AppLogger.log("[DB] deleteTrainingAction $action")
        val adapter = FlowManager.getModelAdapter(ActionTrainingModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ActionTrainingModel::class.java)
        adapter.delete(action, database)
    }

    fun saveRawDataValue(
        valueModel: RawDataValueModel, synced: Boolean
    ): Completable {
        AppLogger.log("[DB] saveRawDataValueModelToDB $valueModel, $synced")
        // The synced flag is passed first, followed by the value model.
        return Completable.fromAction(SaveRawDataValueAction(synced, valueModel))
    }

    fun deleteValidation(validationFormModel: ValidationFormModel) {
        AppLogger.log("[DB] deleteValidation $validationFormModel")
        // Deletes the validation form row itself; an action that references it through
        // validationFormModel_id is not touched here.
        val adapter = FlowManager.getModelAdapter(ValidationFormModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ValidationFormModel::class.java)
        adapter.delete(validationFormModel, database)
    }

    /**
     * Save a list of register answers to the DB
     */
    fun saveRegisterAnswers(
        registerModelDb: RegisterModelDb,
        answers: Map<ParticipantModelDb, String?>
    ): Completable {
        // Builds one RegisterParticipantForm per map entry, turning a null answer into an empty
        // string. All rows are saved in one FastStoreModelTransaction. executeSync blocks the
        // subscribing thread until the batch finishes, and onComplete follows. An error is passed
        // to ForwardErrorToEmitter with the emitter.
        AppLogger.log("[DB] saveRegisterAnswers ${registerModelDb.id}")
        return Completable.create { emitter ->
            val adapter = FlowManager.getModelAdapter(RegisterParticipantForm::class.java)
            // Map keys are participants, so each participant yields exactly one answer row for
            // this register.
            val toInsert = answers.map { RegisterParticipantForm(registerModelDb, it.key, it.value.orEmpty()) }

            database.beginTransactionAsync(
                FastStoreModelTransaction.saveBuilder(adapter)
                    .addAll(toInsert)
                    .build()
            )
                .success(NoOpSuccessCallback)
                .error(ForwardErrorToEmitter(emitter))
                .build().executeSync()

            emitter.onComplete()
        }
    }
    // endregion
    fun getActions(entityLocalId: Long) : List<ActionModel> {
        // Every action row queued for the entity, in the order the query returns them; empty when
        // there are none.
        AppLogger.log("[DB] getActions $entityLocalId")
        return SQLite.select()
            .from(ActionModel::class.java)
            .where(ActionModel_Table.entity_localId.eq(entityLocalId))
            .queryList()
    }

    /**
     * Same batch pattern as saveRegisterAnswers, but for answer rows that are already built. They
     * are saved as given, with no null-to-empty conversion.
     */
    fun saveRegisterParticipantForms(answers: List<RegisterParticipantForm>): Completable {
        AppLogger.log("[DB] saveRegisterAnswers")
        return Completable.create { emitter ->
            val adapter = FlowManager.getModelAdapter(RegisterParticipantForm::class.java)

            database.beginTransactionAsync(
                FastStoreModelTransaction.saveBuilder(adapter)
                    .addAll(answers)
                    .build()
            )
                .success(NoOpFormsSuccessCallback)
                .error(ForwardFormsErrorToEmitter(emitter))
                .build().executeSync()

            emitter.onComplete()
        }
    }

    /**
     * All queued actions, read on subscription.
     */
    fun getActionsRx(): Single<List<ActionModel>> =
        SQLite.select().from(ActionModel::class.java).rx().queryList()

    // region 'saves' models
    fun saveRegisters(registers: List<RegisterModelDb>) {

        // An empty list returns before any database or log call.
        if (registers.isEmpty()) return

        // Each register is saved with its own adapter call rather than in one transaction, so a
        // failure partway leaves earlier registers saved.
        registers.forEach { register ->
            val database = FlowManager.getWritableDatabaseForTable(RegisterModelDb::class.java)
            FlowManager.getModelAdapter(RegisterModelDb::class.java).save(register, database)
            AppLogger.log("[DB] saveRegister ${register.id}")
        }
    }

    /**
     * Returns the distinct organization and date pairs that have stored values. Only those two
     * columns are selected, so each returned model carries just the pair. These pairs are the keys
     * used by getManagementToolsValuesForForm.
     */
    fun getManagementToolsValueKeys(): Single<List<ManagementToolsValueModel>> {
        return SQLite.select(
            ManagementToolsValueModel_Table.organization_id,
            ManagementToolsValueModel_Table.date
        )
            .distinct()
            .from(ManagementToolsValueModel::class.java)
            .rx()
            .queryList()
    }

    fun saveSelectedGroup(userCode: Int, model: GroupModel?) {
        // Sets the user's current group to the model's id, or clears it to null when model is
        // null. Only the authentication row with the given code is updated.
        AppLogger.log("[DB] saveSelectedGroup $userCode, $model")
        SQLite.update(AuthenticationModelDb::class.java)
            .set(AuthenticationModelDb_Table.currentGroup_id.eq(model?.id))
            .where(AuthenticationModelDb_Table.code.eq(userCode))
            .query()
    }

    /**
     * All projects, as an Rx list query run on subscription.
     */
    fun getProjectsRx() = SQLite.select().from(ProjectModel::class.java).rx().queryList()

    fun saveSessionInfo(
        sessionModelDb: SessionModelDb,
        participants: List<ParticipantModelDb>,
        comment: String
        , info: String?
    ): Completable {
        // SaveSessionWithParticipantsCompletable receives the session, comment, info and
        // participants, and runs on subscription.
        AppLogger.log("[DB] saveSessionInfo ${sessionModelDb.id}, ${participants.size}, $comment")
        return Completable.create(
            SaveSessionWithParticipantsCompletable(
                sessionModelDb,
                comment,
                info,
                participants
            )
        )
    }

    /**
     * Distinct organization and date pairs for raw values, with only those columns filled; they
     * feed getRawDataValuesForForm.
     */
    fun getRawDataValueKeys(): Single<List<RawDataValueModel>> {
        return SQLite.select(RawDataValueModel_Table.organization_id, RawDataValueModel_Table.date)
            .distinct()
            .from(RawDataValueModel::class.java)
            .rx()
            .queryList()
    }

    fun saveTrainings(trainings: List<TrainingModelDb>): Completable {
        // An empty list completes at once without opening a transaction.
        return if (trainings.isEmpty()) {
            Completable.complete()
        } else {
            Completable.create { e ->
                val trans = database.beginTransactionAsync(ITransaction {
                    val adapter = FlowManager.getModelAdapter(TrainingModelDb::class.java)

                    database.beginTransactionAsync(
                        FastStoreModelTransaction.saveBuilder(adapter)
                            .addAll(trainings)
                            .build()
                    ).build().executeSync()

                    e.onComplete()
                }).build()
                trans.executeSync()
            }
        }
    }

    fun getActionRegistersRx() =
        SQLite.select().from(ActionRegisterModel::class.java).rx().queryList()

    /**
     * Returns parent entities rather than children: p is the parent in the given category, and it
     * is kept when any child c's label contains searchTerm. distinct on p.localId stops a parent
     * from appearing once per matching child. For example, "ab" becomes the pattern "%ab%", which
     * matches "Cabin" and "abbey".
     */
    fun searchEntities(
        projectId: Long,
        parentCategoryCode: String,
        searchTerm: String
    ): List<EntityModelDb> {
        AppLogger.log("[DB] searchEntities $projectId, $parentCategoryCode, $searchTerm")
        return SQLite.select(
            EntityModelDb_Table.localId.withTable("p".nameAlias).distinct(),
            EntityModelDb_Table.serverId.withTable("p".nameAlias),
            EntityModelDb_Table.label.withTable("p".nameAlias),
            EntityModelDb_Table.isHasSubCategories.withTable("p".nameAlias),
            EntityModelDb_Table.project_code.withTable("p".nameAlias),
            EntityModelDb_Table.category_code.withTable("p".nameAlias),
            EntityModelDb_Table.parentEntity_localId.withTable("p".nameAlias)
        )
            .from(EntityModelDb::class.java).`as`("c")
            .innerJoin(EntityModelDb::class.java).`as`("p").on(
                EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias).eq(
                    EntityModelDb_Table.localId.withTable("p".nameAlias)
                )
            ).innerJoin(ProjectModel::class.java).`as`("pm").on(
                EntityModelDb_Table.project_code.withTable("c".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectModel_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(EntityModelDb_Table.category_code.withTable("p".nameAlias).eq(parentCategoryCode))
            .and(
                EntityModelDb_Table.label.withTable("c".nameAlias)
                    .like("%$searchTerm%")
            ).queryList()

    }

    /**
     * All training actions, read on subscription.
     */
    fun getActionTrainingsRx() =
        SQLite.select().from(ActionTrainingModel::class.java).rx().queryList()

    fun resetOfflineFlags() {
        // Sets isOfflineDataLoaded to true on the authentication row with code 0, the same row
        // getAuthenticationModel reads.
        SQLite.update(AuthenticationModelDb::class.java)
            .set(AuthenticationModelDb_Table.isOfflineDataLoaded.eq(true))
            .where(AuthenticationModelDb_Table.code.eq(0))
            .query()
    }

    /**
     * All validation forms, read on subscription.
     */
    fun getValidationsRx() =
        SQLite.select().from(ValidationFormModel::class.java).rx().queryList()

    /**
     * Stamps the key with the current time, updating the existing row or creating one;
     * isPeremptionExpired measures age from this stamp. System.currentTimeMillis is read once in
     * the update branch and once in the create branch.
     */
    fun touchPeremption(key: String) {
        (SQLite.select().from(PeremptionModelDb::class.java)
            .where(PeremptionModelDb_Table.id.eq(key))
            .querySingle()?.apply {
                time = System.currentTimeMillis()
            }?: PeremptionModelDb(key, System.currentTimeMillis())).also { to_save ->
                val database = FlowManager.getWritableDatabaseForTable(PeremptionModelDb::class.java)
                FlowManager.getModelAdapter(PeremptionModelDb::class.java).save(to_save, database)
            }
    }

    /**
     *  Return the category corrsponding to categoryCode
     */
    fun getCategory(categoryCode: String): CategoryModelDb? {
        // Exact code match; null when the category is unknown, which saveCategory treats as
        // "create new".
        AppLogger.log("[DB] getCategory $categoryCode")
        return SQLite.select().from(CategoryModelDb::class.java)
            .where(CategoryModelDb_Table.code.eq(categoryCode))
            .querySingle()
    }

    /**
     *  Return all the categories in the database except the familly & subparcel category
     */
    fun getCategories(): List<CategoryModelDb> {
        // Excludes the two structural category codes, "family" and "subparcel"; every other
        // category is returned.
        return SQLite.select().from(CategoryModelDb::class.java)
            .where(CategoryModelDb_Table.code.notEq("family"))
            .and(CategoryModelDb_Table.code.notEq("subparcel"))
            .queryList()
    }

    fun getAuthenticationModel(): AuthenticationModelDb? {
        // Reads the authentication row stored under code 0; null before any has been saved.
        return SQLite.select().from(AuthenticationModelDb::class.java)
            .where(AuthenticationModelDb_Table.code.eq(0))
            .querySingle()
    }
    // endregion

    fun getDatabase(): DatabaseDefinition {
        // Exposes the shared definition so callers can run their own transactions on it.
        return database
    }

    /**
     *  Return the list of entities for a given project whose parent belongs to the given category
     */
    fun getEntitiesByParentCategory(
        projectId: Long,
        parentCategoryCode: String
    ): List<EntityModelDb> {
        // Same child and parent self-join as getEntitiesByProjectAndParent, without the parent
        // local id filter. It returns every child in the project whose parent belongs to the given
        // category.
        AppLogger.log("[DB] getEntities $projectId, $parentCategoryCode")
        return SQLite.select(
            EntityModelDb_Table.localId.withTable("c".nameAlias),
            EntityModelDb_Table.serverId.withTable("c".nameAlias),
            EntityModelDb_Table.label.withTable("c".nameAlias),
            EntityModelDb_Table.isHasSubCategories.withTable("c".nameAlias),
            EntityModelDb_Table.project_code.withTable("c".nameAlias),
            EntityModelDb_Table.category_code.withTable("c".nameAlias),
            EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias)
        )
            .from(EntityModelDb::class.java).`as`("c")
            .innerJoin(EntityModelDb::class.java).`as`("p").on(
                EntityModelDb_Table.parentEntity_localId.withTable("c".nameAlias).eq(
                    EntityModelDb_Table.localId.withTable("p".nameAlias)
                )
            ).innerJoin(ProjectModel::class.java).`as`("pm").on(
                EntityModelDb_Table.project_code.withTable("c".nameAlias).eq(
                    ProjectModel_Table.code.withTable("pm".nameAlias)
                )
            )
            .where(ProjectModel_Table.id.withTable("pm".nameAlias).eq(projectId))
            .and(EntityModelDb_Table.category_code.withTable("p".nameAlias).eq(parentCategoryCode))
            .queryList()
    }
}

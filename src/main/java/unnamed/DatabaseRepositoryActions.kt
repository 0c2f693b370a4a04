package unnamed

import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.FormModel_Table
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.OrganizationModel_ProjectModel
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.functions.Action

// The writes DatabaseRepository hands to Completable.create and Completable.fromAction, and the
// callbacks of its batch transactions.

/** Upserts each category. */
class SaveCategoriesCompletable(private val categories: List<CategoryModelDb>) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        val adapter = FlowManager.getModelAdapter(CategoryModelDb::class.java)
        val database = FlowManager.getWritableDatabaseForTable(CategoryModelDb::class.java)
        categories.forEach { adapter.save(it, database) }
        emitter.onComplete()
    }
}

/** Upserts one management tools value (by id); its organization is stored by id. */
class SaveManagementToolsValueAction(private val valueModel: ManagementToolsValueModel) : Action {
    override fun run() {
        FlowManager.getModelAdapter(ManagementToolsValueModel::class.java).save(valueModel)
    }
}

/** Upserts one raw data value (by id); its organization is stored by id. */
class SaveRawDataValueAction(private val synced: Boolean, private val valueModel: RawDataValueModel) : Action {
    override fun run() {
        FlowManager.getModelAdapter(RawDataValueModel::class.java).save(valueModel)
    }
}

class DeleteManagementToolsValuesAction(private val values: List<ManagementToolsValueModel>) : Action {
    override fun run() {
        val adapter = FlowManager.getModelAdapter(ManagementToolsValueModel::class.java)
        values.forEach { adapter.delete(it) }
    }
}

class DeleteRawDataValuesAction(private val values: List<RawDataValueModel>) : Action {
    override fun run() {
        val adapter = FlowManager.getModelAdapter(RawDataValueModel::class.java)
        values.forEach { adapter.delete(it) }
    }
}

/**
 * Stores the form of an organization for one type (0 raw data, 1 management tools) in place of the
 * earlier one, with its categories and indicators. The server may send no ids, so ids of 0 get
 * new ones, and each child is pointed at its parent for the loaders to find it.
 */
class SaveFormAction(
    private val formModel: FormModel,
    private val organizationId: String,
    private val type: Int
) : Action {
    override fun run() {
        formModel.organizationId = organizationId.toLong()
        formModel.type = type
        val adapter = FlowManager.getModelAdapter(FormModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(FormModel::class.java)
        SQLite.select().from(FormModel::class.java)
            .where(FormModel_Table.organizationId.eq(formModel.organizationId))
            .and(FormModel_Table.type.eq(type))
            .queryList()
            .forEach { adapter.delete(it, database) }

        var formId = nextId("FormModel")
        var categoryId = nextId("CategorieModel")
        var indicatorId = nextId("IndicatorModel")
        if (formModel.id == 0L) formModel.id = formId++
        formModel.getMyCategories().forEach { category ->
            if (category.id == 0L) category.id = categoryId++
            category.formModel = formModel
            category.getMyIndicators().forEach { indicator ->
                if (indicator.id == 0L) indicator.id = indicatorId++
                indicator.categorieModel = category
            }
        }
        adapter.save(formModel, database)
    }

    private fun nextId(table: String): Long {
        val statement = FlowManager.getWritableDatabaseForTable(FormModel::class.java)
            .compileStatement("SELECT IFNULL(MAX(`id`), 0) + 1 FROM `$table`")
        return try {
            statement.statement.simpleQueryForLong()
        } finally {
            statement.close()
        }
    }
}

/** Saves each organization and links it to the project under the given code. */
class SaveOrganizationsAction(
    private val organizationModels: List<OrganizationModel>,
    private val projectId: String
) : Action {
    override fun run() {
        val adapter = FlowManager.getModelAdapter(OrganizationModel::class.java)
        val links = FlowManager.getModelAdapter(OrganizationModel_ProjectModel::class.java)
        organizationModels.forEach { organization ->
            adapter.save(organization)
            links.save(OrganizationModel_ProjectModel().apply {
                organizationModel = organization
                projectModel = ProjectModel(code = projectId)
            })
        }
    }
}

/** Inserts the projects not stored yet (by code); stored ones are left as they are. */
class SaveProjectsIfAbsentAction(private val projectModels: List<ProjectModel>) : Action {
    override fun run() {
        val adapter = FlowManager.getModelAdapter(ProjectModel::class.java)
        val database = FlowManager.getWritableDatabaseForTable(ProjectModel::class.java)
        projectModels.filterNot { adapter.exists(it, database) }.forEach { adapter.insert(it, database) }
    }
}

object NoOpSuccessCallback : Transaction.Success {
    override fun onSuccess(transaction: Transaction) {}
}

object NoOpFormsSuccessCallback : Transaction.Success {
    override fun onSuccess(transaction: Transaction) {}
}

class ForwardErrorToEmitter(private val emitter: CompletableEmitter) : Transaction.Error {
    override fun onError(transaction: Transaction, error: Throwable) {
        emitter.tryOnError(error)
    }
}

class ForwardFormsErrorToEmitter(private val emitter: CompletableEmitter) : Transaction.Error {
    override fun onError(transaction: Transaction, error: Throwable) {
        emitter.tryOnError(error)
    }
}

/**
 * Saves the session's comment and answers (its photos kept) and makes the given participants its
 * only attendance links.
 */
class SaveSessionWithParticipantsCompletable(
    private val session: SessionModelDb,
    private val comment: String,
    private val info: String?,
    private val participants: List<ParticipantModelDb>
) : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        session.comment = comment
        session.answers = info
        FlowManager.getModelAdapter(SessionModelDb::class.java).save(session)
        SQLite.delete(SessionModelDb_ParticipantModelDb::class.java)
            .where(SessionModelDb_ParticipantModelDb_Table.sessionModelDb_id.eq(session.id))
            .execute()
        participants.forEach { participant ->
            SessionModelDb_ParticipantModelDb().apply {
                participantModelDb = participant
                sessionModelDb = session
            }.save()
        }
        emitter.onComplete()
    }
}

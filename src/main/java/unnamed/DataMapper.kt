/*
 * Converts API models into DBFlow rows for categories, trainings and registers, and builds API and
 * upload models back from stored rows. The save methods write entities, participants and sessions
 * through FlowManager model adapters, and add join rows only for links that DatabaseRepository
 * does not already return. The to-methods read back through DatabaseRepository, and toSessionInfo
 * also reads photo files through BackupManager. MessageException or ConversionException is thrown
 * when a project, a stored entity or its category cannot be found.
 */
package unnamed

import com.dordevia.socodevi.data.api.model.CategoryModel
import com.dordevia.socodevi.data.api.model.EntityModel
import com.dordevia.socodevi.data.api.model.JsonString
import com.dordevia.socodevi.data.api.model.RegisterAnswer
import com.dordevia.socodevi.data.api.model.RegisterModel
import com.dordevia.socodevi.data.api.model.RegisterUploadModel
import com.dordevia.socodevi.data.api.model.SessionInfoModel
import com.dordevia.socodevi.data.api.model.TrainingModel
import com.dordevia.socodevi.data.database.model.CategoryModelDb
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.dordevia.socodevi.data.database.model.RegisterModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.RegisterParticipantForm
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb_ParticipantModelDb
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.data.database.model.TrainingModelDb_ParticipantModelDb
import com.raizlabs.android.dbflow.config.FlowManager

class DataMapper(
    private val dbFlowService: DatabaseRepository,
    private val fileService: BackupManager
) {

    /**
     * Builds the category from the API model, then inserts each of its entities that has no row
     * with that server id or updates the existing row; the category is returned to the caller and
     * is set only on newly inserted entities.
     */
    @Throws(MessageException::class)
    fun saveCategory(
        categoryModel: CategoryModel,
        projectId: Long,
        parentServerId: String?
    ): CategoryModelDb {
        // A null parentServerId, or one with no stored entity, leaves parent null; on update this
        // also clears an existing parent of the entity.
        val parent = parentServerId?.let { dbFlowService.getEntityByServerId(it) }

        // Checked before any entity is written, so an unknown project id throws with nothing
        // changed.
        val project = dbFlowService.getProjectById(projectId) ?: throw MessageException(
            message = "Invalid project id"
        )

        val category = CategoryModelDb(
            categoryModel.code,
            categoryModel.label,
            categoryModel.unique
        )

        for (entity in categoryModel.entities) {
            // Every entity must carry a server id; a null id throws here, after entities earlier
            // in the list have already been written.
            val dbEntity = dbFlowService.getEntityByServerId(entity.id!!)

            if (dbEntity == null)
                EntityModelDb(
                    entity.id,
                    entity.label,
                    entity.hasSubCategories,
                    project,
                    category,
                    parent
                ).let {
                    FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                        .let { database ->
                            FlowManager.getModelAdapter<EntityModelDb>(
                                EntityModelDb::class.java
                            ).insert(it, database)
                        }
                }
            else {
                // Only the label, the sub-category flag and the parent are refreshed; the stored
                // project and category of an existing entity stay as they are.
                dbEntity.label = entity.label
                dbEntity.isHasSubCategories = entity.hasSubCategories
                dbEntity.parentEntity = parent

                FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java)
                    .let { database ->
                        FlowManager.getModelAdapter<EntityModelDb>(
                            EntityModelDb::class.java
                        ).update(dbEntity, database)
                    }
            }
        }
        return category
    }

    /**
     * Builds the training row, stores its participants and sessions, and links them through join
     * rows; instructors and themes are flattened with joinToString, so ["A", "B"] becomes "A, B".
     */
    fun saveTraining(trainingModel: TrainingModel, project: ProjectModel): TrainingModelDb {
        val dbTraining = TrainingModelDb(
            trainingModel.id,
            trainingModel.title,
            trainingModel.type,
            trainingModel.instructors.joinToString(),
            trainingModel.form,
            project
        )

        // Links already stored for this training are read once before the loop, so every
        // participant row is saved but a join row is added only when no stored link has its id.
        dbFlowService.getParticipants(dbTraining.id)
            .let { participants ->
                for (participant in trainingModel.participants) {

                    ParticipantModelDb(participant.id, participant.name)
                        .let { participantModel ->
                            val database = FlowManager.getWritableDatabaseForTable(ParticipantModelDb::class.java)

                            FlowManager
                                .getModelAdapter<ParticipantModelDb>(
                                    ParticipantModelDb::class.java
                                )
                                .save(participantModel, database)

                            // Link only participants not yet attached to this training.
                            if (participants.none { it.id == participantModel.id })
                                TrainingModelDb_ParticipantModelDb().apply {
                                    this.participantModelDb = participantModel
                                    this.trainingModelDb = dbTraining
                                }.save()
                        }
                }
            }

        // Read again after the loop, so participants linked just above are included when the
        // session participation ids below are matched to participant rows.
        dbFlowService.getParticipants(dbTraining.id)
            .let { participants ->
                for (sessionModel in trainingModel.sessions) {

                    SessionModelDb(
                        sessionModel.id,
                        sessionModel.title,
                        sessionModel.themes.joinToString(),
                        sessionModel.date,
                        sessionModel.sessionInfo.comment,
                        sessionModel.sessionInfo.answers,
                        sessionModel.sessionInfo.hasPhoto,
                        ArrayList(),
                        dbTraining
                    )
                        .let { session ->
                            FlowManager.getWritableDatabaseForTable(SessionModelDb::class.java)
                                .let { database ->
                                    FlowManager.getModelAdapter<SessionModelDb>(
                                        SessionModelDb::class.java
                                    ).save(session, database)
                                }

                            // Links already stored are not added again on a refresh.
                            val linked = dbFlowService.getParticipation(session.id)
                            for (participantId in sessionModel.sessionInfo.participation) {
                                if (participantId in linked) continue

                                // The participant is looked up among this training's linked
                                // participants; an id with no match leaves participantModelDb null
                                // in the saved join row.
                                SessionModelDb_ParticipantModelDb().let { join ->

                                    join.participantModelDb = participants.find { p ->
                                        p.id == participantId
                                    }
                                    join.sessionModelDb = session
                                    join.save()
                                }
                            }
                        }
                }
            }

        return dbTraining
    }

    /**
     * Saves each participant, links the ones not yet linked to the register, and returns the
     * register with one RegisterParticipantForm per input participant, in input order.
     */
    fun saveRegister(
        registerModel: RegisterModel,
        project: ProjectModel
    ): Pair<RegisterModelDb, List<RegisterParticipantForm>> {
        val dbRegister = RegisterModelDb(
            registerModel.id,
            registerModel.title,
            registerModel.form,
            project
        )

        // Existing register links are read once before mapping; the return inside let exits
        // saveRegister with the pair built from the mapped forms.
        dbFlowService.getRegisterParticipants(registerModel.id)
            .let { participants ->
                return registerModel.participants.map { participant ->
                    participant.let { p ->
                        ParticipantModelDb(
                            p.id,
                            p.name
                        ).let { entity ->
                            val db = FlowManager.getWritableDatabaseForTable(ParticipantModelDb::class.java)

                            FlowManager.getModelAdapter<ParticipantModelDb>(ParticipantModelDb::class.java)
                                .save(entity, db)

                            if (participants.none {
                                    it.id == entity.id
                                })
                                RegisterModelDb_ParticipantModelDb()
                                    .apply {
                                        this.registerModelDb = dbRegister
                                        this.participantModelDb = entity
                                    }
                                    .save()

                            // All whitespace is removed from the answers text, so { "q1" : 2 } is
                            // stored as {"q1":2}; null answers give an empty string.
                            RegisterParticipantForm(dbRegister, entity, p.answers?.toString().orEmpty().replace("\\s".toRegex(), ""))
                        }
                    }
                }.let { Pair(dbRegister, it) }
            }
    }

    fun toCategoryModel(dbModel: CategoryModelDb): CategoryModel {
        return CategoryModel(
            dbModel.code,
            dbModel.label,
            dbModel.isUnique
        )
    }

    /**
     * Builds one RegisterAnswer per participant linked to the register, using the stored answer or
     * an empty string when none is found, then keeps only entries whose formData toString is not
     * blank.
     */
    fun toRegisterUpload(registerModel: RegisterModelDb): RegisterUploadModel {

        dbFlowService.getRegisterParticipants(registerModel.id)
            .map {
                RegisterAnswer(
                    it.id,
                    JsonString(dbFlowService.getRegisterAnswer(registerModel.id, it.id)?.answer ?: "")
                )
            }
            .filter { !it.formData.toString().isNullOrBlank() }
            .let {
                return RegisterUploadModel(
                    registerModel.id,
                    it
                )
            }
    }

    /**
     * Participation ids come from the join table, and each photo entry is replaced by what
     * fileService.readFile returns, or an empty string when it returns null.
     */
    fun toSessionInfo(dbModel: SessionModelDb): SessionInfoModel {
        val participants = dbFlowService.getParticipation(dbModel.id)
        val photo = dbModel.photo.map { fileService.readFile(it) ?: "" }
        // hasPhoto follows the size of the photo list, not the read results: one photo whose read
        // returns null still yields [""] and hasPhoto true.
        return SessionInfoModel(
            dbModel.id,
            participants,
            dbModel.comment,
            dbModel.answers,
            photo,
            photo.isNotEmpty()
        )
    }

    @Throws(ConversionException::class)
    fun toEntityPair(dbModel: EntityModelDb): Pair<CategoryModel, EntityModel> {
        // The entity is reloaded by its local id and its category is taken from that stored row; a
        // missing row or a null category throws ConversionException.
        val entity = dbFlowService.getEntityByLocalId(dbModel.localId) ?: throw ConversionException("Not able to convert dbModel")
        val category = entity.category ?: throw ConversionException("Not able to convert dbModel")
        val id = entity.serverId
        return Pair(
            CategoryModel(category.code, category.label, category.isUnique),
            EntityModel(id, entity.label, entity.isHasSubCategories)
        )
    }


}

/*
 * Loads a JSON-schema data-collection form for a project category, shows it in the view, and then
 * either posts the filled data to the gateway or stores it locally as an action. initForm records
 * the project, category and entity ids and starts fetchForm, which reads the form on the io
 * scheduler, fills it from a captured, drafted or stored value, and keeps the shown form plus a
 * JSON baseline. checkUnsavedChanges compares the live form against that baseline, and saveDraft,
 * captureFormJson and clearForm persist or reset values. previewForm validates through the view
 * before confirmSend. sendForm hands the data to sendData, and on success it writes entity and
 * validation records; every method that reads formField checks first that a load has completed.
 */
package com.dordevia.socodevi.presentation.datacollectionform

import com.fasterxml.jackson.databind.JsonNode
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.api.model.EntityServerIdModel
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.EntityModelDb
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.raizlabs.android.dbflow.config.FlowManager
import com.selnorio.androidjsonschemaform.parser.DataCollectionFormModelAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.UnknownHostException
import unnamed.BackupManager
import unnamed.BaseActivityPresenter
import unnamed.DatabaseException
import unnamed.DatabaseRepository
import unnamed.EmptyListException
import unnamed.FormRepository
import unnamed.GatewayService
import unnamed.FormFieldModel
import unnamed.MessageException
import unnamed.NetworkException
import unnamed.AppLogger

/**
 * formJson is mutable and read by fetchForm, so values captured by captureFormJson, or passed in
 * here, override any stored data on each later load.
 */
class DataCollectionFormPresenter(private var gatewayService: GatewayService,
                                  private val dbFlowService: DatabaseRepository,
                                  private val dataCollectionRepository: FormRepository,
                                  private val fileService: BackupManager,
                                  private var formJson: String?
) : BaseActivityPresenter<DataCollectionFormView>() {
    /**
     * These ids are set together by initForm and read by clearForm, saveDraft and sendForm;
     * projectId stays null until initForm runs, which is what clearForm and sendForm guard on.
     */
    private var projectId: Long? = null
    /**
     * Reading categoryCode before initForm throws, but formField can only be set by a fetch
     * started after initForm, so the formField checks elsewhere also keep this safe to read.
     */
    private lateinit var categoryCode: String
    private var entityId: Long? = null
    private var parentEntityId: Long? = null
    /**
     * Set only after a fetch yields a form with at least one field, so a blank, null or field-less
     * result leaves any earlier form in place.
     */
    private lateinit var formField: FormFieldModel
    /**
     * JSON snapshot of formField taken right after it is shown, used by checkUnsavedChanges as the
     * unchanged state.
     */
    private lateinit var initialData: String

    /**
     * The repository call runs on the io scheduler, and the result is handled on the main thread,
     * so the database reads in the success branch also run on the main thread; the subscription is
     * kept in the base presenter's disposables.
     */
    private fun fetchForm(isConnected: Boolean, projectId: Long, categoryCode: String, entityId: Long?) {
        view?.setLoading(true)
        disposables.add(
                dataCollectionRepository.loadCategoryForm(isConnected, projectId, categoryCode, entityId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onSuccess = { item ->
                                    view?.setLoading(false)
                                    // A request has been made successfully
                                    val jsonForm = item.jsonForm
                                    if (jsonForm.isBlank()) {
                                        // No null form is offered to the user
                                        AppLogger.info("Empty form: null json")
                                        // A blank schema string is shown as an empty form rather
                                        // than an error, and saving stays disabled.
                                        view?.setEmptyFormVisible(true)
                                        view?.setSaveEnabled(false)
                                    } else {
                                        // Transform from schema to form
                                        try {
                                            // Prefill precedence is formJson first, then for a new
                                            // entity the stored project-category data, then the
                                            // entity's saved data. For example, with formJson null
                                            // and entityId 5, getFormData(5) returning "" gives
                                            // the bare schema, while any other value is merged
                                            // with parseWithFormData.
                                            val field = when {
                                                // formJson is only set by the constructor or
                                                // captureFormJson, so a reload after a capture
                                                // fills the fetched schema with those values.
                                                formJson != null -> {
                                                    DataCollectionFormModelAdapter().parseWithFormData(jsonForm, formJson)
                                                }
                                                entityId == null -> {
                                                    val form = dbFlowService.getProjectCategoryForm(projectId, categoryCode)
                                                    // Both a missing record and a record with null or
                                                    // empty currentJsonFormData fall back to the bare
                                                    // schema.
                                                    if (form == null) {
                                                        DataCollectionFormModelAdapter().fromJson(jsonForm)
                                                    } else if (form.currentJsonFormData.isNullOrEmpty()) {
                                                        DataCollectionFormModelAdapter().fromJson(jsonForm)
                                                    } else {
                                                        DataCollectionFormModelAdapter().parseWithFormData(jsonForm, form.currentJsonFormData)
                                                    }
                                                }
                                                else -> {
                                                    // Only an empty, non-null string selects the bare
                                                    // schema; a null result is passed to
                                                    // parseWithFormData as it stands.
                                                    val jsonFormData = dataCollectionRepository.getFormData(entityId)
                                                    if (jsonFormData != null && jsonFormData.isEmpty()) {
                                                        DataCollectionFormModelAdapter().fromJson(jsonForm)
                                                    } else {
                                                        DataCollectionFormModelAdapter().parseWithFormData(jsonForm, jsonFormData)
                                                    }
                                                }
                                            }
                                            // The adapter may return null; that is treated as
                                            // invalid data rather than an empty form.
                                            if (field == null) {
                                                // No form is offered to the user: show error and disable save button
                                                AppLogger.info("Null form")
                                                view?.showError(R.string.impactcoopform_error_invalid_form_data)
                                                view?.setSaveEnabled(false)
                                            } else if (field.fields.isEmpty()) {
                                                // No form is offered to the user
                                                AppLogger.info("Empty form")
                                                // A schema that parses to zero fields is handled the
                                                // same way as a blank schema.
                                                view?.setEmptyFormVisible(true)
                                                view?.setSaveEnabled(false)
                                            } else {
                                                // nameFieldIds from the loaded item are attached
                                                // before display, so the view receives the form with
                                                // its label fields already set.
                                                field.labelFields = item.nameFieldIds
                                                view?.setEmptyFormVisible(false)
                                                view?.showForm(field)
                                                view?.setSaveEnabled(true)
                                                // Update form if it is online
                                                if (isConnected) {
                                                    // Only a schema fetched while connected is written
                                                    // back to the local store; a schema loaded offline
                                                    // is never written back.
                                                    dbFlowService.saveProjectCategoryForm(projectId, categoryCode, jsonForm)
                                                }
                                                // Update initial data loaded from form to compare later
                                                formField = field
                                                // The baseline is taken after showForm, so any
                                                // values the prefill put in count as unchanged.
                                                initialData = field.toJson().toString()
                                            }
                                        } catch (ex: Exception) {
                                            AppLogger.error(ex, "Not able to parse JsonSchema. An exception occurred:")
                                            view?.showError(R.string.impactcoopform_error_invalid_form_data)
                                            view?.setSaveEnabled(false)
                                        }
                                    }
                                },
                                onError = { ex ->
                                    view?.setLoading(false)
                                    when (ex) {
                                        is EmptyListException -> {
                                            // An empty result list is shown as an empty form with
                                            // saving disabled, not as an error.
                                            AppLogger.warn(ex)
                                            view?.setEmptyFormVisible(true)
                                            view?.setSaveEnabled(false)
                                        }
                                        is UnknownHostException -> {
                                            // A failed host lookup is reported as an unreachable
                                            // server; the save button state is left as it was.
                                            AppLogger.warn("A network error occurred")
                                            view?.showError(R.string.all_error_unreachable_server)
                                        }
                                        is NetworkException -> {
                                            // Server codes map to messages as follows: 400 to an
                                            // invalid query, 401 to an invalid token, 403 to
                                            // permission denied; any other code, such as 500, gets
                                            // the generic network message.
                                            AppLogger.warn("A server error occurred: ${ex.code}")
                                            when {
                                                ex.code == 400 -> view?.showError(R.string.all_error_invalid_query)
                                                ex.code == 401 -> view?.showError(R.string.all_error_invalid_token)
                                                ex.code == 403 -> view?.showError(R.string.all_error_permission_denied)
                                                else -> view?.showError(R.string.all_error_network_generic)
                                            }
                                        }
                                        else -> {
                                            // Any other failure is shown as invalid form data, not
                                            // as a network problem.
                                            AppLogger.debug(ex)
                                            view?.showError(R.string.impactcoopform_error_invalid_form_data)
                                        }
                                    }
                                }
                        )
        )
    }

    /**
     * The checks and database reads here run on the calling thread when the Single is built, not
     * on the io scheduler. A missing record is returned as a failed Single (DatabaseException or
     * MessageException), which reaches sendForm's onError. Online, a parent entity takes
     * precedence over entityId; the result is then either the gateway response or an ActionModel
     * from the repository.
     */
    private fun sendData(isConnected: Boolean, projectId: Long, categoryCode: String, entityId: Long?, parentEntityId: Long?, isHidden: Boolean, formData: JsonNode, jsonString: String): Single<out Any?> {
        // The message logged here is the label-value text that sendForm passes in as jsonString,
        // not the form JSON.
        AppLogger.debug("sendData: $isConnected, $projectId, $categoryCode, $entityId, $parentEntityId, $isHidden, $jsonString...")

        // The authentication record is looked up before any branch, so even the offline paths fail
        // with a DatabaseException when it is missing.
        val authModel = dbFlowService.getAuthenticationModel()
                ?: return Single.error(DatabaseException("Not able to get AuthenticationModel"))

        // Branch order matters: connectivity is checked first, then parentEntityId before
        // entityId, and the final else covers a new record with neither id.
        return when {
            // This method should be called when online
            isConnected -> {
                // At most one of these is set. With both left null, the gateway receives a record
                // with no entity and no parent.
                var uniqueId: String? = null
                var parentId: String? = null
                // Check if entity is set or not
                if (parentEntityId != null) {
                    // The parent is resolved by local id; only a parent already synced has a
                    // serverId to send.
                    val entity = dbFlowService.getEntityByLocalId(parentEntityId)
                            ?: return Single.error(MessageException("Not able to get parent entity to sendData online"))
                    // Check if entity is synced with the server
                    if (entity.isSync) {
                        // Entity is server: get serverId
                        parentId = entity.serverId
                    } else {
                        // Because the parent has no server id yet, the data is stored as a create
                        // action keyed by the parent's local id instead of being posted.
                        AppLogger.debug("Entity is not synced yet: saving to db")
                        // Entity is local: add it as action
                        return dataCollectionRepository.saveCreateAction(projectId, categoryCode, null, entity.localId, isHidden, formData.toString(), false, true, jsonString)
                    }
                } else if (entityId != null) {
                    // This runs only when there is no parent, and it turns the local entityId into
                    // the server id sent as uniqueId.
                    val entity = dbFlowService.getEntityByLocalId(entityId)
                            ?: return Single.error(MessageException("Not able to get entity for sendData online"))
                    // Check if entity is synced with the server
                    if (entity.isSync) {
                        // Entity is server: get serverId
                        uniqueId = entity.serverId
                    } else {
                        // An entity not yet synced is recorded as an update action, which later
                        // sync must carry to the server.
                        AppLogger.debug("Entity is not synced yet: saving to db")
                        // Entity is local: add it as action
                        return dataCollectionRepository.saveCreateActionUpdate(projectId, categoryCode, entityId, parentEntityId, isHidden, formData.toString())
                    }
                }
                // Get current group if any
                val groupId = authModel.currentGroup?.id
                // Post form data
                gatewayService.sendFormData(projectId, categoryCode, uniqueId, parentId, isHidden, groupId, FormData(formData))
            }
            // This method should be called when offline: save into the database as action
            parentEntityId != null -> {
                // Save action
                dataCollectionRepository.saveCreateAction(projectId, categoryCode, null, parentEntityId, isHidden, formData.toString(), false, true, jsonString)
            }
            // Reached only when parentEntityId is null. Like the online branch for an entity not
            // yet synced, it records an update of the entity instead of a create.
            entityId != null -> {
                // Save action
                dataCollectionRepository.saveCreateActionUpdate(projectId, categoryCode, entityId, parentEntityId, isHidden, formData.toString())
            }
            else -> {
                // Save action
                dataCollectionRepository.saveCreateAction(projectId, categoryCode, null, parentEntityId, isHidden, formData.toString(), false, true, jsonString)
            }
        }
    }

    /**
     * Nothing is cleared here; this only asks the view to confirm the clear.
     */
    fun reloadForm() {
        view?.confirmClear()
    }

    /**
     * The draft is erased before the reload, so fetchForm falls back to the bare schema or the
     * stored data. formJson is not reset, though, so after an earlier captureFormJson the reload
     * is still filled from it.
     */
    fun clearForm(isConnected: Boolean) {
        // projectId is only null before initForm, which is also when categoryCode is still unset.
        if (projectId == null) {
            AppLogger.warn("Invalid project. Not able to send form data.")
        } else {
            // Clear saved data first
            dataCollectionRepository.saveFormData(projectId, categoryCode, entityId, null)
            // Reload form
            fetchForm(isConnected, projectId!!, categoryCode, entityId)
        }
    }

    /**
     * The ids are stored before fetching because every later save or send reads them from these
     * fields, not from arguments.
     */
    fun initForm(isConnected: Boolean, projectId: Long, categoryCode: String, entityId: Long?, parentEntityId: Long?) {
        this.projectId = projectId
        this.categoryCode = categoryCode
        this.entityId = entityId
        this.parentEntityId = parentEntityId

        // The view becomes usable only once this fetch delivers a form with fields.
        fetchForm(isConnected, projectId, categoryCode, entityId)
    }

    /**
     * The form closes without asking when nothing was loaded, when the JSON equals the baseline,
     * or when it serialises to an empty string or "{}". For example, opening a form and typing
     * nothing gives JSON equal to initialData, so finishForm runs.
     */
    fun checkUnsavedChanges() {
        if (!this::formField.isInitialized || !this::initialData.isInitialized || formField.toJson().toString() == initialData || formField.toJson().toString().isEmpty() || formField.toJson().toString().trim() == "{}") {
            view?.finishForm()
        } else {
            view?.confirmClose()
        }
    }

    /**
     * The stored string is read by fetchForm ahead of any database data on the next load.
     */
    fun captureFormJson() {
        if (!this::formField.isInitialized) {
            AppLogger.warn("Form not initialized. Not able to get values. Aborting...")
            // Disabling save here keeps the user from sending before a form exists.
            view?.setSaveEnabled(false)
        } else {
            formJson = formField.toJson().toString()
        }
    }

    /**
     * The draft is keyed by projectId, categoryCode and entityId, the same key that clearForm and
     * a successful send overwrite with null.
     */
    fun saveDraft() {
        if (!this::formField.isInitialized) {
            AppLogger.warn("Form not initialized. Not able to get values. Aborting...")
            view?.setSaveEnabled(false)
        } else {
            dataCollectionRepository.saveFormData(projectId, categoryCode, entityId, formField.toJson().toString())
            // The draft message is shown as soon as saveFormData returns; its result is not
            // checked here.
            view?.showDraftSaved()
        }
    }

    /**
     * The view is checked once and the same instance is used in the callbacks, although some error
     * branches still go through view.
     */
    fun sendForm(isConnected: Boolean, showFormAfterSend: Boolean) {
        val formView = view
        if (formView == null) {
            AppLogger.warn("Null view. Aborting...")
        } else {
            if (!this::formField.isInitialized) {
                AppLogger.warn("Form not initialized. Not able to get values. Aborting...")
                view?.setSaveEnabled(false)
            } else {
                // This label-value text is both logged and passed to sendData as jsonString, which
                // is the value stored with create actions.
                val logMessage = "* ${formField.joinLabelValues()}"
                // The JSON is taken once, so the sent data, the backup and the validation record
                // all use the same snapshot.
                val formData = formField.toJson()
                AppLogger.debug("Form $logMessage, JSON content: $formData")

                // Check project before sending
                val currentProjectId = projectId
                // Without a project id no request is built and the loading state is never set.
                if (currentProjectId == null) {
                    AppLogger.warn("Invalid project. Not able to send form data.")
                } else {
                    // The parent id is copied so that onSuccess builds the entity with the value
                    // that was sent.
                    val currentParentEntityId = parentEntityId
                    // onSuccess does not clear the loading state; it ends in finishForm, while
                    // onError clears it first.
                    formView.setLoading(true)
                    disposables.add(
                            sendData(isConnected, currentProjectId, categoryCode, entityId, parentEntityId, formField.isHidden, formData, logMessage)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                            onSuccess = {
                                                // A request has been made successfully: clear saved data
                                                dataCollectionRepository.saveFormData(projectId, categoryCode, entityId, null)
                                                if (it is EntityServerIdModel) {
                                                    // A server id result comes from the gateway post. If
                                                    // no local entity has that server id, a new one is
                                                    // built, named for example "42 form 7" for id 42 and
                                                    // formId 7, and linked to the project, category and
                                                    // copied parent.
                                                    val serverId = it.id
                                                    // formId links the validation record below to the
                                                    // submitted form.
                                                    val formId = it.formId
                                                    // Data sent to the backend: update db
                                                    val entityModelDb = dbFlowService.getEntityByServerId(serverId)
                                                            ?: EntityModelDb(serverId, "$serverId form $formId", false, dbFlowService.getProjectById(currentProjectId), dbFlowService.getCategory(categoryCode), if (currentParentEntityId == null) null else dbFlowService.getEntityByLocalId(currentParentEntityId))
                                                    // Save entity into database
                                                    FlowManager.getModelAdapter(EntityModelDb::class.java).save(entityModelDb,
                                                            FlowManager.getWritableDatabaseForTable(EntityModelDb::class.java))

                                                    // An exception thrown inside onSuccess would not reach
                                                    // onError below, so a failed backup is reported here: the
                                                    // data has reached the server, so the form closes.
                                                    val backupResourceId = fileService.saveAction(formData.toString())
                                                            ?: run {
                                                                // On this path no validation record is written and
                                                                // the validation form is not opened.
                                                                AppLogger.error(IOException("Not able to save formData"))
                                                                formView.showError(R.string.performcoopform_error_unknown)
                                                                formView.finishForm()
                                                                return@subscribeBy
                                                            }
                                                    // Save validation form into database
                                                    val validationFormModel = ValidationFormModel(
                                                            formData = backupResourceId,
                                                            formId = formId,
                                                            entity = entityModelDb,
                                                            group = dbFlowService.getAuthenticationModel()?.currentGroup)
                                                    // The validation record points to the backup
                                                    // resource rather than holding the JSON itself, and
                                                    // it takes the current group from the authentication
                                                    // record.
                                                    FlowManager.getModelAdapter(ValidationFormModel::class.java).save(validationFormModel,
                                                            FlowManager.getWritableDatabaseForTable(ValidationFormModel::class.java))

                                                    // The validation form opens only when the caller
                                                    // asked for it; the form view closes either way.
                                                    if (showFormAfterSend) {
                                                        formView.openValidationForm(validationFormModel)
                                                    }
                                                } else if (it is ActionModel && showFormAfterSend) {
                                                    // An ActionModel comes from the repository save
                                                    // paths in sendData, so the validation form is
                                                    // opened from the action's own record.
                                                    formView.openValidationForm(it.validationFormModel!!)
                                                }
                                                // Set buttons state
                                                formView.showSentMessage(isConnected, formField.isHidden)
                                                // Finish form view
                                                formView.finishForm()
                                            },
                                            onError = {
                                                formView.setLoading(false)
                                                when (it) {
                                                    is DatabaseException -> {
                                                        // This covers the missing authentication record
                                                        // reported by sendData; the form stays open with its
                                                        // data.
                                                        AppLogger.warn("A db error has occurred")
                                                        view?.showError(R.string.all_error_database_error)
                                                    }
                                                    is NetworkException -> {
                                                        // Only 404 and 409 close the form; other codes leave
                                                        // it open with the entered data in place.
                                                        AppLogger.warn("A network error occurred: ${it.code}")
                                                        when {
                                                            it.code == 400 -> formView.showError(R.string.all_error_invalid_query)
                                                            it.code == 401 -> view?.showError(R.string.all_error_invalid_token)
                                                            it.code == 403 -> formView.showError(R.string.performcoopform_error_forbidden)
                                                            it.code == 404 -> {
                                                                formView.showError(R.string.performcoopform_error_not_found)
                                                                formView.finishForm()
                                                            }
                                                            it.code == 409 -> {
                                                                formView.showError(R.string.impactcoopform_info_saved_as_draft)
                                                                formView.finishForm()
                                                            }
                                                            else -> formView.showError(R.string.all_error_network_generic)
                                                        }
                                                    }
                                                    else -> {
                                                        // Other failures, including the MessageException
                                                        // sendData returns for a missing entity, are logged
                                                        // as errors and shown as unknown.
                                                        AppLogger.error(it)
                                                        formView.showError(R.string.performcoopform_error_unknown)
                                                    }
                                                }
                                            }
                                    )
                    )
                }
            }
        }
    }

    /**
     * A preview runs only when a form is loaded and the view reports it as valid.
     */
    fun previewForm() {
        val formView = view
        if (formView == null) {
            AppLogger.warn("Null view. Aborting...")
        } else {
            if (!this::formField.isInitialized) {
                AppLogger.warn("Form not initialized. Not able to get values. Aborting...")
                formView.setSaveEnabled(false)
            } else {
                // Validity is decided by the view, not by the presenter.
                if (!formView.isValid()) {
                    AppLogger.warn("Form is invalid. Aborting...")
                } else {
                    // The live form model goes to the view for confirmation; nothing is sent from
                    // here.
                    view?.confirmSend(formField)
                }
            }
        }
    }

}

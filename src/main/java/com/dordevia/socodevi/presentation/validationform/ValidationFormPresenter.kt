/*
 * Loads a stored validation and rebuilds its form from the category form plus the saved form data,
 * then hands it to the view. On submit it either stores the answers locally as a VALIDATE action,
 * when offline or when the validation has no form id, or sends them through the gateway. On
 * success it deletes the saved form data file and the validation record and closes the screen.
 * loadValidation must succeed before submitValidation, because both the send and the cleanup read
 * validationModel.
 */
package com.dordevia.socodevi.presentation.validationform

import com.fasterxml.jackson.databind.JsonNode
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.api.model.EntityServerIdModel
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.raizlabs.android.dbflow.config.FlowManager
import com.selnorio.androidjsonschemaform.parser.DataCollectionFormModelAdapter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import unnamed.AppLogger
import unnamed.BackupManager
import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository
import unnamed.FormRepository
import unnamed.GatewayService
import unnamed.MessageException

class ValidationFormPresenter(private var gatewayService: GatewayService,
                              private val dbFlowService: DatabaseRepository,
                              private val dataCollectionRepository: FormRepository,
                              private val fileService: BackupManager
) : BaseActivityPresenter<ValidationFormView>() {

    /**
     * Assigned in loadValidation's success callback; if sendValidation reads it before then,
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var validationModel: ValidationFormModel

    fun loadValidation(validationId: Long) {
        view?.showLoading(true)

        disposables.add(getData(validationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    view?.showLoading(false)
                    view?.showError(R.string.register_error_unknown)
                    AppLogger.logThrowable(it)
                }, { model ->
                    validationModel = model
                    // Exceptions while building the form are caught here and never reach the
                    // error callback above, so they are reported the same way.
                    try {
                        // A validation without form data throws here and is reported by the catch
                        // block below.
                        val formData = model.formData ?: throw IllegalArgumentException("No validationData")
                        val formJsonNode = fileService.readFile(formData)

                        // blockingGet waits for the category form inside this callback; a missing
                        // project id or category code throws NullPointerException, which the catch
                        // also handles.
                        val form = dataCollectionRepository.loadCategoryForm(false,
                                model.entity?.project?.id!!, model.entity!!.category?.code!!,
                                model.entity!!.localId)
                                .blockingGet()

                        // Merges the form definition with the previously saved answers.
                        val formField = DataCollectionFormModelAdapter().parseWithFormData(form.jsonForm, formJsonNode)

                        if (formField == null) {
                            AppLogger.warning("Null form")
                            // A null or field-less form returns without showing anything.
                            return@subscribeBy
                        }

                        if (formField.fields.isEmpty()) {
                            AppLogger.warning("Empty form")
                            return@subscribeBy
                        }

                        formField.labelFields = form.nameFieldIds

                        view?.showForm(formField)

                        view?.setEntityLabel(model.entity!!.label)
                        view?.showLoading(false)
                    } catch (e: Exception) {
                        view?.showLoading(false)
                        view?.showError(R.string.register_error_unknown)
                        AppLogger.logException(e, "Error loading the validation form")
                    }
                })
        )
    }

    private fun getData(validationFormModel: Long): Single<ValidationFormModel> {
        // Wraps the database lookup result in a Single.
        return Single.just(dbFlowService.getValidationById(validationFormModel))

    }

    fun onValidateClicked() {
        // A missing view or an invalid form only logs; otherwise the view asks the user to
        // confirm.
        if (view == null || !view!!.validateForm()) {
            AppLogger.error("Form is invalid")
        } else {
            view!!.confirmSave()

        }
    }

    private fun sendValidation(isConnected: Boolean, newData: JsonNode): Single<EntityServerIdModel> {
        val entity = validationModel.entity
        // This check throws synchronously while submitValidation builds its chain, before any
        // Single exists.
        entity ?: throw MessageException("Not able to get entity in sendValidation")

        // Example: offline, or online with a null formId, the answers are stored locally instead
        // of sent.
        if (!isConnected || validationModel.formId == null) {
            return Single.fromCallable {
                // A null file name becomes an IOException, which reaches submitValidation's error
                // callback.
                val formDataName = fileService.saveAction(newData.toString())
                        ?: throw IOException("Failed to save data")


                // An existing action for this validation is updated in place, so repeated saves
                // keep one action rather than adding another.
                var existingActionModel = dbFlowService.getValidateAction(validationModel.id)
                existingActionModel?.apply {
                    this.formData = formDataName
                    this.type = ActionModel.ActionType.VALIDATE
                } ?: run {
                    existingActionModel = ActionModel(ActionModel.ActionType.VALIDATE,
                            entity,
                            false,
                            formDataName,
                            validationModel.group,
                            null)

                }
                existingActionModel!!.validationFormId = validationModel.formId
                val wrapper = FlowManager.getWritableDatabaseForTable(ActionModel::class.java)
                // Writes the action with DBFlow's model adapter on the table's writable database.
                FlowManager.getModelAdapter(ActionModel::class.java).save(existingActionModel!!, wrapper)

                // Returns a model with two empty strings; the success callback in submitValidation
                // does not read the value.
                EntityServerIdModel("", "")
            }
        }

        val projectId = entity.project!!.id
        val categoryCode = entity.category!!.code
        val entityServerId = entity.serverId
        val parent = entity.parentEntity
        // With no parent, -1 is looked up, and parentServerId is null whenever the lookup returns
        // null.
        val parentEntity = dbFlowService.getEntityByLocalId(parent?.localId ?: -1)
        val parentServerId = parentEntity?.serverId
        val form = FormData(newData)
        val groupId = validationModel.group?.id

        // Always sent as not public, with the validation's group and form ids.
        return gatewayService.sendEntityValidation(projectId, categoryCode, entityServerId,
                parentServerId, isPublic = false, groupId = groupId, formId = validationModel.formId, data = form)
    }


    fun submitValidation(isConnected: Boolean, formData: JsonNode) {
        view?.showLoading(true)

        disposables.add(sendValidation(isConnected, formData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    view?.showLoading(false)
                    AppLogger.logException(it, "Failed to validate entity")
                    view?.showError(R.string.all_error_network_generic)
                }, {
                    // Both the local and the remote path end here, so the saved form data file and
                    // the validation record are removed in either case.
                    view?.showLoading(false)
                    view?.showSaveResult(isConnected)
                    fileService.deleteFile(validationModel.formData!!)
                    dbFlowService.deleteValidation(validationModel)
                    view?.closeScreen()
                }))
    }
}

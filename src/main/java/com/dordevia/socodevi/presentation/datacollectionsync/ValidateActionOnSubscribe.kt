/*
 * Sends one queued VALIDATE action as a Single source, following the same steps as the CREATE
 * path. It loads the entity, project, category and optional parent server id, then reads and
 * parses the form file. It calls the gateway's validation endpoint with the action's
 * validationFormId. On success it stores only the returned server id on the entity, and it emits
 * the action after that save finishes. The presenter can then delete the form file and the action.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import com.fasterxml.jackson.databind.ObjectMapper
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.database.model.ActionModel
import com.raizlabs.android.dbflow.structure.AsyncModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.MessageException

internal class ValidateActionOnSubscribe(private val action: ActionModel, private val presenter: DataCollectionSyncPresenter, private val mapper: ObjectMapper) : SingleOnSubscribe<ActionModel> {
    @Throws(MessageException::class)
    override fun subscribe(emitter: SingleEmitter<ActionModel>) {
        val entityLocalId = action.entity?.localId ?: throw MessageException("Not able to get entityLocalId from db")
        val entityModelDb = presenter.dbFlowService.getEntityByLocalId(entityLocalId) ?: throw MessageException("Not able to get entityModelDb from db")
        val project = entityModelDb.project ?: throw MessageException("Not able to get project from db")
        val categoryModel = entityModelDb.category ?: throw MessageException("Not able to get category from db")
        // The parent's serverId is read fresh from the database, so a parent created earlier in
        // the same run is sent with its new id.
        val parentEntityServerId = if (entityModelDb.parentEntity != null) (presenter.dbFlowService.getEntityByLocalId(entityModelDb.parentEntity!!.localId)
                ?: throw MessageException("Not able to get parentEntity from db")).serverId else null

        val formData = action.formData ?: throw IllegalArgumentException("Invalid CREATE action: no formData")
        val form = presenter.fileService.readFile(formData)
        // Unlike the CREATE path, formData is kept here, so the presenter deletes the form file
        // after success.
        presenter.gatewayService
                .sendEntityValidation(project.id, categoryModel.code, entityModelDb.serverId, parentEntityServerId, action.isDraft, action.group?.id, action.validationFormId, FormData(mapper.readTree(form)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            emitter.onError(Exception("sendDataCollectionForm.onError on ${categoryModel.code} - ${entityModelDb.serverId}", it))
                        },
                        onSuccess = {
                            AppLogger.debug("sendDataCollectionForm.onSuccess")
                            entityModelDb.serverId = it.id
                            AsyncModel(entityModelDb).withListener { emitter.onSuccess(action) }.save()
                        }
                )
    }
}

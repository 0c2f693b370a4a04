/*
 * Sends one queued CREATE action to the server as an RxJava Single source. subscribe loads the
 * action's entity, project, category and optional parent from the database, then reads the stored
 * form file and parses it into JSON for the gateway call. On success it copies the returned form
 * id onto any linked validation form and stores the returned server id on the entity. It emits the
 * action only after that entity save finishes. A missing piece throws before the network call, and
 * Single.create passes it to the subscriber as an error.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import com.fasterxml.jackson.databind.ObjectMapper
import com.dordevia.socodevi.data.api.model.FormData
import com.dordevia.socodevi.data.database.model.ActionModel
import com.dordevia.socodevi.data.database.model.ValidationFormModel
import com.dordevia.socodevi.data.database.model.ValidationFormModel_Table
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.eq
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.AsyncModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.MessageException

internal class CreateActionOnSubscribe(private val action: ActionModel, private val presenter: DataCollectionSyncPresenter, private val mapper: ObjectMapper) : SingleOnSubscribe<ActionModel> {
    @Throws(MessageException::class)
    override fun subscribe(emitter: SingleEmitter<ActionModel>) {
        val entityLocalId = action.entity?.localId ?: throw MessageException("Not able to get entityLocalId from db")
        val entityModelDb = presenter.dbFlowService.getEntityByLocalId(entityLocalId) ?: throw MessageException("Not able to get entityModelDb from db")
        val project = entityModelDb.project ?: throw MessageException("Not able to get project from db")
        val categoryModel = entityModelDb.category ?: throw MessageException("Not able to get category from db")
        // The parent is read fresh from the database, so a parent created earlier in the same run
        // is sent with the serverId saved by that run. A parent that has no serverId yet is sent
        // as null.
        val parentEntityServerId = if (entityModelDb.parentEntity != null) (presenter.dbFlowService.getEntityByLocalId(entityModelDb.parentEntity!!.localId)
                ?: throw MessageException("Not able to get parentEntity from db")).serverId else null

        val formData = action.formData ?: throw IllegalArgumentException("Invalid CREATE action: no formData")
        val form = presenter.fileService.readFile(formData)
        // The gateway call runs on the io scheduler and its result arrives on the main thread, so
        // the database work in onSuccess also runs on the main thread.
        presenter.gatewayService.sendFormData(project.id, categoryModel.code, entityModelDb.serverId, parentEntityServerId, action.isDraft, action.group?.id, FormData(mapper.readTree(form)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            emitter.onError(Exception("sendDataCollectionForm.onError on ${categoryModel.code} - ${entityModelDb.serverId}", it))
                        },
                        onSuccess = {
                            AppLogger.debug("sendDataCollectionForm.onSuccess")
                            //The formId of formData has change from an nodel to another.
                            val validationForm = action.validationFormModel
                            if (validationForm != null) {
                                // The validation form is reloaded by id, and only its formId is
                                // changed before it is saved back. The action's own copy is not
                                // saved.
                                val storedValidationForm = SQLite.select()
                                        .from(ValidationFormModel::class)
                                        .where(ValidationFormModel_Table.id.eq(validationForm.id))
                                        .querySingle()

                                if (storedValidationForm != null) {
                                    storedValidationForm.formId = it.formId
                                    // The save goes through the model adapter with the table's
                                    // writable database and completes before the entity is
                                    // updated.
                                    val databaseWrapper = FlowManager.getWritableDatabaseForTable(ValidationFormModel::class.java)
                                    FlowManager.getModelAdapter(ValidationFormModel::class.java).save(storedValidationForm, databaseWrapper)
                                }
                                // Once formData is null, the presenter's success handler does not
                                // delete this action's form file. This only happens when a
                                // validation form is linked.
                                action.formData = null
                            }

                            entityModelDb.serverId = it.id

                            AsyncModel(entityModelDb).withListener { emitter.onSuccess(action) }.save()
                        }
                )
    }
}

/*
 * Deletes one queued entity on the server as a Single source. subscribe loads the entity and its
 * category from the database and requires a server id before calling the gateway delete. When the
 * delete completes, it deletes the local entity asynchronously and emits the action only after
 * that finishes. A missing entity, category or server id throws before any network call, and
 * Single.create passes it on as an error.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import com.fasterxml.jackson.databind.ObjectMapper
import com.dordevia.socodevi.data.database.model.ActionModel
import com.raizlabs.android.dbflow.structure.AsyncModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.MessageException

internal class DeleteActionOnSubscribe(private val action: ActionModel, private val presenter: DataCollectionSyncPresenter, mapper: ObjectMapper) : SingleOnSubscribe<ActionModel> {
    @Throws(MessageException::class)
    override fun subscribe(emitter: SingleEmitter<ActionModel>) {
        val entityLocalId = action.entity?.localId ?: throw MessageException("Not able to get entityLocalId from db")
        val entityModelDb = presenter.dbFlowService.getEntityByLocalId(entityLocalId) ?: throw MessageException("Not able to get entityModelDb from db")
        val categoryModel = entityModelDb.category ?: throw MessageException("Not able to get category from db")
        // An entity that was never created on the server has no serverId. Its DELETE fails here,
        // and under concat that error stops the rest of the sync run.
        val entityServerId = entityModelDb.serverId ?: throw MessageException("Not able to get entity server code")

        presenter.gatewayService
                .deleteEntity(categoryModel.code, entityServerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            emitter.onError(Exception("deleteDataCollectionForm.onError on ${categoryModel.code} - $entityServerId"))
                        },
                        onComplete = {
                            AppLogger.debug("deleteDataCollectionForm.onComplete")
                            AsyncModel(entityModelDb).withListener { emitter.onSuccess(action) }.delete()
                        }
                )
    }
}

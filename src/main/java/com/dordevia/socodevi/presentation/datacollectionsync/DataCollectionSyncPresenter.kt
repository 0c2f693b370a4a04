/*
 * Drives the sync screen. loadActions reads the queued actions from the database into the actions
 * field and decides which buttons are enabled. sendActions turns each action into a Single chosen
 * by its type and sends them one after another. exportData copies the database file to a Uri. The
 * three OnSubscribe classes reach the gateway, database and file services through this class's
 * internal fields. Every result is observed on the main thread, and each subscription is added to
 * disposables.
 */
package com.dordevia.socodevi.presentation.datacollectionsync

import android.net.Uri
import com.fasterxml.jackson.databind.ObjectMapper
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ActionModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BackupManager
import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository
import unnamed.GatewayService

class DataCollectionSyncPresenter(
        internal val gatewayService: GatewayService,
        internal val dbFlowService: DatabaseRepository,
        internal val fileService: BackupManager
) : BaseActivityPresenter<DataCollectionSyncView>() {
    /**
     * sendActions reads this, so loadActions must have finished first. On error it is set to an
     * empty list, so a retry then sends nothing.
     */
    private lateinit var actions: List<ActionModel>
    /**
     * This holds the size of the last non-empty load, and sendActions counts down from it. An
     * empty or failed load leaves the old value in place.
     */
    private var actionCount: Int = 0

    /**
     * Shows progress and copies the database file, found by its path and name, to uri on the io
     * scheduler. Progress is hidden on both success and failure, and a message reports which one
     * happened.
     */
    fun exportData(uri: Uri) {
        view?.setProgressVisible(true)

        val disposable = fileService.backupDatabase(dbFlowService.getDatabasePath(), dbFlowService.getDatabaseFileName(), uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            AppLogger.error(it, "An exception occurred during export")
                            view?.setProgressVisible(false)
                            view?.showMessage(R.string.syncform_error_failed_to_export_data)
                        },
                        onComplete = {
                            view?.setProgressVisible(false)
                            view?.showMessage(R.string.syncform_info_data_exported)
                        }
                )

        disposables.add(disposable)
    }

    fun confirmExport() {
        view?.confirmExport()
    }

    fun loadActions() {
        //Progress bar
        view?.setProgressVisible(true)

        // No export while the queue loads
        view?.setExportEnabled(false)
        // Sending is disabled while the queue loads. The success branch turns it back on only
        // when there is something to send.
        view?.setSyncEnabled(false)

        //get Actions
        disposables.add(dbFlowService.getActionsRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { error ->
                            AppLogger.error(error, "An error occurred while retrieving actions queue")
                            view?.setProgressVisible(false)

                            actions = ArrayList()

                            // Nothing can be sent
                            view?.setSyncEnabled(false)

                            view?.setEmptyVisible(true)
                        },
                        onSuccess = { resArray ->
                            view?.setProgressVisible(false)
                            actions = resArray
                            if (actions.isEmpty()) {
                                // On an empty queue only the empty view is shown, so export and
                                // sync stay disabled.
                                AppLogger.debug("Nothing to sync")
                                view?.setEmptyVisible(true)
                            } else {
                                view?.setExportEnabled(true)
                                view?.setSyncEnabled(true)
                                actionCount = actions.size
                                view?.showCount(actionCount)
                            }
                        }
                )
        )
    }

    fun sendActions(isConnected: Boolean) {
        //cannot cancel while sync
        view?.setSyncEnabled(false)

        // isConnected comes from the caller. When offline, nothing is sent, a message is shown and
        // sync is enabled again.
        if (!isConnected) {
            AppLogger.warn("Sync failed: device is offline")
            view?.showMessage(R.string.sync_error_no_internet_connection)
            view?.setSyncEnabled(true)
        } else {
            // This counts the actions sent successfully in this run. It feeds both the remaining
            // count shown to the user and the final log line.
            var counter = 0
            // One mapper is shared by every action built in this run.
            val mapper = ObjectMapper()
            // This runs once per action that succeeds and shows how many still wait,
            // so with actionCount 3 the shown values are 2, 1, 0.
            val onSuccess: (ActionModel) -> Unit = { action: ActionModel ->
                AppLogger.debug("Action ${action.id} sent")
                view?.showCount(actionCount - counter - 1)

                //clean after post and delete action from db
                action.formData?.apply {
                    // The form file is deleted before the action row, and only while the action
                    // still has formData. A CREATE with a linked validation form has already
                    // cleared it.
                    fileService.deleteFile(this)
                }
                dbFlowService.deleteAction(action)
                counter++
            }

            // An action of an unknown type maps to null and is removed by filterNotNull. It is
            // neither sent nor deleted, so it stays queued.
            val singles = actions.map {
                try {
                    return@map when (it.type) {
                        ActionModel.ActionType.CREATE -> Single.create(CreateActionOnSubscribe(it, this, mapper))
                        ActionModel.ActionType.VALIDATE -> Single.create(ValidateActionOnSubscribe(it, this, mapper))
                        ActionModel.ActionType.DELETE -> Single.create(DeleteActionOnSubscribe(it, this, mapper))
                        else -> {
                            AppLogger.warn("Unknown ActionType on for action #${it.id}")
                            null
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(e, "An exception occurred during data collection sync")
                }
                return@map null
            }.filterNotNull()

            // concat subscribes to each Single only after the previous one succeeds, so actions go
            // out in queue order. Each success deletes its action before the next starts. The
            // first error stops the run, leaving the failed action and all later ones in the
            // database.
            val disposable = Single.concat(singles)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccess,
                            { error ->
                                AppLogger.error(error, "An error occurred while sending actions")
                                // Sync was disabled at the start of this method and nothing here
                                // enables it again, so it stays disabled after an error.
                                view?.setErrorVisible(true)
                            }, {
                        // Completion also runs when no Single was built. In that case success is
                        // shown and 0 is logged.
                        AppLogger.debug("$counter actions were sent")
                        //Set Offline mode
                        view?.setSuccessVisible(true)
                        view?.setExportEnabled(false)
                    })

            disposables.add(disposable)
        }
    }
}

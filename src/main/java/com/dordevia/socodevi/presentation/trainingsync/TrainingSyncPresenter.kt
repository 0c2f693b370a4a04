package com.dordevia.socodevi.presentation.trainingsync

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ActionTrainingModel
import com.dordevia.socodevi.data.database.model.SessionModelDb

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import unnamed.AppLogger
import unnamed.BackupManager
import unnamed.BaseActivityPresenter
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.MessageException

class TrainingSyncPresenter(private var gatewayService: GatewayService,
                            private val dbFlowService: DatabaseRepository,
                            private val fileService: BackupManager,
                            private val dataConverter: DataMapper)
    : BaseActivityPresenter<SyncView>() {

    /**
     * Set only by loadActions. syncActions reads it, and the sync button is enabled only after a
     * non-empty list has been assigned here.
     */
    private lateinit var actions: List<ActionTrainingModel>
    /**
     * Fixed at load time. Sent actions are tracked separately in sentCount.
     */
    private var actionCount: Int = 0

    /**
     * Loads the training actions to be synced
     */
    fun loadActions() {
        // Show the loading screen
        view?.showLoading(true)

        // Disable send button
        view?.setSyncButtonEnabled(false)

        // Load actions from database
        disposables.add(
                dbFlowService.getActionTrainingsRx()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { e ->
                                    AppLogger.error(e, "An error occurred while retrieving actions queue")

                                    // Hide the loading screen
                                    view?.showLoading(false)

                                    // Empty actions list
                                    actions = ArrayList()

                                    // Disable send button
                                    view?.setSyncButtonEnabled(false)

                                    // Show empty layout
                                    view?.showEmptyState(true)
                                },
                                onSuccess = {
                                    // Hide the loading screen
                                    view?.showLoading(false)

                                    // Get actions list
                                    actions = it

                                    // Check if actions are available
                                    if (actions.isEmpty()) {
                                        // The sync button stays disabled from the start of
                                        // loadActions, so nothing can be synced.
                                        AppLogger.info("Nothing to sync")

                                        // Show empty layout
                                        view?.showEmptyState(true)
                                    } else {
                                        // Enable sync button
                                        view?.setSyncButtonEnabled(true)

                                        // Get actions count
                                        actionCount = actions.size

                                        // Display list count
                                        view?.showCount(actionCount)
                                    }
                                }
                        ))
    }

    /**
     * Sends the actions to the server and deletes the sent ones from the local database.
     *
     * @param internetAvailable: true if an active internet connection is available; false if not.
     */
    fun syncActions(internetAvailable: Boolean) {
        // Disable send button
        view?.setSyncButtonEnabled(false)

        // Show the offline message
        if (!internetAvailable) {
            // Nothing has been started, so the button is re-enabled to allow a retry once the
            // device is back online.
            AppLogger.warn("Sync failed: device is offline")
            view?.showToast(R.string.sync_error_no_internet_connection)

            // Activate send button
            view?.setSyncButtonEnabled(true)

            return
        }

        // Only changed inside the success callback, which observeOn keeps on the main thread.
        var sentCount = 0
        disposables.add(
                actions
                        .map {
                            // Single.create does not run ActionSender here. Its subscribe runs
                            // when concat subscribes, so a missing session reaches the error
                            // callback below rather than this catch.
                            try {
                                // Generate database sync action
                                Single.create(ActionSender(it, this@TrainingSyncPresenter))
                            } catch (e: Exception) {
                                AppLogger.error(e, "An exception occurred during data collection sync")
                                null
                            }
                        }
                        .filterNotNull()
                        .run {
                            // Send the actions one after another
                            Single.concat(this)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            {
                                                // Concat sends one action at a time, in list order.
                                                // After the first error, the remaining actions are
                                                // neither sent nor deleted. Actions already sent
                                                // have been deleted. On every path the sync button
                                                // stays disabled after a sync.
                                                AppLogger.info("Action ${it.id} sent")

                                                // Update sent items count
                                                view?.showCount(actionCount - sentCount - 1)

                                                // Delete action
                                                dbFlowService.deleteTrainingAction(it)

                                                // Update counter
                                                ++sentCount
                                            },
                                            {
                                                // Unexpected exception occurred

                                                // Log error
                                                AppLogger.error(it, "An error occurred while sending actions")

                                                // Show error layout
                                                view?.showErrorState(true)
                                            },
                                            {
                                                // Log info
                                                AppLogger.info("$sentCount actions were sent")

                                                // Show success layout
                                                view?.showSuccessState(true)
                                            }
                                    )

                        })
    }

    /**
     * Sends one action's session and emits the model only after the server completes the request
     * and the session's photos are deleted. Each action is deleted from the database only after
     * this emits.
     */
    private class ActionSender(private val model: ActionTrainingModel,
                               private val presenter: TrainingSyncPresenter)
        : SingleOnSubscribe<ActionTrainingModel> {

        /**
         * An action without a session fails before any request is made, and this error stops the
         * rest of the concat.
         */
        @Throws(MessageException::class)
        override fun subscribe(e: SingleEmitter<ActionTrainingModel>) {
            // Get the session of the action
            val session: SessionModelDb = model.sessionModelDb
                ?: throw MessageException("Not able to get sessionModelDb")

            // Generate sync request
            val syncRequest = presenter.dataConverter.toSessionInfo(session)

            // Add request to making sure the subscribers are handled when the view is destroyed and to unsubscribe everything at once
            presenter.disposables.add(
                    presenter.gatewayService.sendSessionInfo(syncRequest)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onError = {
                                        // Unexpected error occurred with the request, emit the error
                                        e.onError(Exception("sendLocalForms.onError on ${syncRequest.id}", it))
                                    },
                                    onComplete = {
                                        AppLogger.info("sendLocalForms.onSuccess")

                                        // Delete the session's photos
                                        session.photo.forEach {
                                            // Photos are deleted only after the server has
                                            // completed the request. When the request fails, they
                                            // are kept along with the action.
                                            presenter.fileService.deleteFile(it)
                                        }

                                        // Session sent successfully, emit the model
                                        e.onSuccess(model)
                                    }
                            )
            )
        }
    }
}

/*
 * Loads the queued action registers from the local database and sends them to the gateway one
 * after another, updating a SyncView as it goes. loadPendingActions fills actions and totalCount,
 * and only then enables the button that calls startSync. startSync wraps each action in a deferred
 * Single built by SendLocalFormOnSubscribe, which converts the stored register, looks up its
 * project and posts it. The concatenated Singles delete each action once it is sent, and every
 * subscription goes into the presenter's disposables.
 */
package com.dordevia.socodevi.presentation.registersync

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ActionRegisterModel
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.MessageException

class RegisterSyncPresenter(
    private var gatewayService: GatewayService,
    private val dbFlowService: DatabaseRepository,
    private val dataConverter: DataMapper
) : BaseActivityPresenter<SyncView>() {

    /**
     * Set by loadPendingActions and read by startSync, so startSync before a finished load throws
     * UninitializedPropertyAccessException. The button stays disabled during loading to prevent
     * this.
     */
    private lateinit var actions: List<ActionRegisterModel>
    private var totalCount = 0

    fun loadPendingActions() {
        view?.setLoading(true)
        view?.setSyncButtonEnabled(false)
        disposables.add(

            dbFlowService.getActionRegistersRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    // method: OnError
                    AppLogger.error(it, "An error occurred while retrieving actions queue")
                    view?.setLoading(false)
                    // A failed read treats the queue as empty, and the button stays disabled.
                    actions = mutableListOf()
                    view?.setSyncButtonEnabled(false)
                    view?.setEmptyVisible(true)
                }, {
                    // method: OnSuccess
                    view?.setLoading(false)
                    actions = it
                    if (actions.isEmpty()) {
                        AppLogger.debug("Nothing to sync")
                        view?.setEmptyVisible(true)
                    } else {
                        view?.setSyncButtonEnabled(true)
                        // Kept for startSync, which counts down from this value as sends succeed.
                        totalCount = actions.size
                        view?.setCount(totalCount)
                    }
                })
        )
    }

    fun startSync(online: Boolean) {
        // Disabled at once so a second tap cannot start another send while one runs. Only the
        // offline path below re-enables it.
        view?.setSyncButtonEnabled(false)
        if (!online) {
            AppLogger.info("Sync failed: device is offline")
            view?.showMessage(R.string.sync_error_no_internet_connection)
            view?.setSyncButtonEnabled(true)
        } else {
            val sends = actions
                .map {
                    try {
                        // Single.create defers the work, so nothing is sent until the sends are
                        // subscribed.
                        Single.create(SendLocalFormOnSubscribe(it, this))
                    } catch (e: Exception) {
                        AppLogger.error(e, "An exception occurred during data collection sync")
                        null
                    }
                }
                .filterNotNull()

            var sent = 0
            // Single.concat subscribes to each Single only after the previous one succeeds, so
            // registers are sent in list order. The first error ends the chain, and the remaining
            // actions stay queued.
            disposables.add(

                Single.concat(sends)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ // call onNext
                        AppLogger.debug("Action ${it.id} sent")
                        // The count shows how many still wait. With 3 actions the shown
                        // values are 2, 1, then 0.
                        view?.setCount(totalCount - sent - 1)
                        // Deleting only after a confirmed send keeps failed or unsent actions in
                        // the database for the next attempt.
                        dbFlowService.deleteRegisterAction(it)
                        sent++
                    }, { // call onError
                        AppLogger.error(it, "An error occurred while sending actions")
                        // The button is not re-enabled after an error or after completion.
                        view?.setErrorVisible(true)
                    }, { // call onCompleted
                        AppLogger.debug("$sent actions were sent")
                        view?.setSuccessVisible(true)
                    })

            )
        }
    }

    /**
     * Runs on the io thread when concat subscribes to it, and reports through the emitter rather
     * than by returning a value.
     */
    private class SendLocalFormOnSubscribe(
        private val model: ActionRegisterModel,
        private val presenter: RegisterSyncPresenter
    ) : SingleOnSubscribe<ActionRegisterModel> {
        override fun subscribe(emitter: SingleEmitter<ActionRegisterModel>) {
            val db = model.registerModelDb
            if (db == null) {
                // A throw inside a Single.create source reaches the subscriber as onError, so this
                // fails the whole chain.
                throw MessageException("Not able to get sessionModelDb")
            }

            val register = presenter.dataConverter.toRegisterUpload(db)
            // The stored register holds its project as a stub with only the code: the id comes
            // from the project row of that code.
            val project = presenter.dbFlowService.getProjectByCode(db.project?.code.orEmpty())
                ?: throw MessageException("Not able to get the project of register ${db.id}")

            // The inner request is added to the presenter's disposables so it is disposed together
            // with them.
            presenter.disposables.add(

                presenter.gatewayService
                    .sendRegister(project.id, db.id, register)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(SendErrorWrapper(emitter, db),
                        {
                            // The gateway's result is dropped, and the queued model itself is
                            // emitted so that startSync can delete it.
                            AppLogger.debug("sendLocalForms.onSuccess")
                            // this will call "it" inside the "subscribe" method declared in the main call
                            emitter.onSuccess(model)
                        })

            )
        }

        /**
         * Adapts the inner error callback so the outer Single fails with an exception that names
         * the register id and keeps the cause.
         */
        private class SendErrorWrapper(
            private val emitter: SingleEmitter<ActionRegisterModel>,
            private val db: RegisterModelDb
        ) : (Throwable) -> Unit {
            override fun invoke(t: Throwable) {
                emitter.onError(
                    Exception(
                        "sendLocalForms.onError on ${db.id}",
                        t
                    )
                )
            }
        }

    }
}

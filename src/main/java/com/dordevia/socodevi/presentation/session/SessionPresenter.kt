/*
 * Drives the session screen. loadSession reads a session, its participants and its participation
 * from DatabaseRepository, then fetches the training form on the io scheduler and shows it filled
 * with the saved answers. loadSession must run first, because it sets currentSessionModelDb, which
 * the photo, change-check and save methods all read or change. Photos are written through
 * BackupManager, and their file names are kept on the session. checkForChanges either asks the
 * view to confirm unsaved changes or closes it. saveSession stores the session and, when asked,
 * sends it through GatewayService before closing.
 */
package com.dordevia.socodevi.presentation.session

import android.graphics.Bitmap
import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ParticipantModelDb
import com.dordevia.socodevi.data.database.model.SessionModelDb
import com.selnorio.androidjsonschemaform.parser.DataCollectionFormModelAdapter
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import unnamed.AppLogger
import unnamed.BackupManager
import unnamed.BaseActivityPresenter
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.MessageException
import unnamed.NetworkException

class SessionPresenter(private var gatewayService: GatewayService,
                       private val dbFlowService: DatabaseRepository,
                       private val fileService: BackupManager,
                       private val dataConverter: DataMapper)
    : BaseActivityPresenter<SessionView>() {

    /**
     * Only toggleEditing and disableEditing change this flag, and each pushes the new value to the
     * view.
     */
    private var editing: Boolean = true
    /**
     * Set by loadSession. As a lateinit, reading it before that throws.
     */
    private lateinit var currentSessionModelDb: SessionModelDb

    fun addPhoto(photo: Bitmap) {
        try {
            val fileName = fileService.savePicture(photo)
            // The file name is recorded only after savePicture returns, so the list never names an
            // unwritten file.
            currentSessionModelDb.photo.add(fileName)
            view?.onPhotoAdded(fileName, photo)
        } catch (e: MessageException) {
            AppLogger.error(e, "Not able to access image directory")
            view?.showPhotoError()
        } catch (e: IOException) {
            AppLogger.error(e, "Not able to write image")
            view?.showPhotoError()
        } catch (e: IllegalStateException) {
            AppLogger.error(e, "Not able to write image. Probably a bitmap recycling issue.")
            view?.showError(R.string.session_error_not_able_to_load_form)
        }
        // Runs whether or not the save succeeded. With four names stored the add button stays
        // enabled; after the fifth it is disabled.
        view?.setAddPhotoEnabled(currentSessionModelDb.photo.size < 5)
    }

    fun removePhoto(filename: String) {
        // The name is dropped from the session only when the file delete reports success, so a
        // failed delete keeps the list and the disk matching.
        if (fileService.deleteFile(filename)) {
            currentSessionModelDb.photo.remove(filename)
            view?.onPhotoRemoved(filename)
        } else {
            view?.showError(R.string.session_error_not_able_to_delete_picture)
        }

        view?.setAddPhotoEnabled(currentSessionModelDb.photo.size < 5)
    }

    fun toggleEditing() {
        editing = !editing
        view?.setEditMode(editing)
    }

    /**
     * Both database lookups run on the calling thread; only the training form is loaded on the io
     * scheduler. A missing session, or a session without a training, shows a generic error and
     * closes the view.
     */
    fun loadSession(projectId: Long, sessionId: Long) {
        view?.showLoading(true)
        val session: SessionModelDb? = dbFlowService.getSessionById(sessionId)
        if (session == null) {
            AppLogger.warn("Not able to find session")
            view?.showError(R.string.all_error_network_generic)
            view?.close()
            return
        }
        currentSessionModelDb = session
        val trainingId: Long? = session.training?.id
        if (trainingId == null) {
            AppLogger.warn("Not able to find a training id for session")
            view?.showError(R.string.all_error_network_generic)
            view?.close()
            return
        }
        // These stored participation ids are passed to the view so the matching participants can
        // start checked.
        val participation: List<Long> = dbFlowService.getParticipation(sessionId)
        view?.showLoading(false)
        view?.showSession(session)
        val participants = dbFlowService.getParticipants(trainingId)
        if (participants.isEmpty()) {
            view?.showNoParticipants(true)
        } else {
            view?.showParticipants(participants, participation)
        }

        // Results arrive on the main thread. A blank form, a form that does not parse to a model
        // or a form with no fields is only logged, and no form is shown.
        disposables.add(dbFlowService.getTrainingById(trainingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { t ->
                    AppLogger.error(t, "An error occurred while loading form")
                    view?.showError(R.string.session_error_not_able_to_load_form)
                }, onSuccess = {
            if (it.form == "") {
                AppLogger.info("Null form")
                return@subscribeBy
            }

            val formField = DataCollectionFormModelAdapter().parseWithFormData(it.form, currentSessionModelDb.answers)
            if (formField == null) {
                AppLogger.info("Null form")
                return@subscribeBy
            }
            if (formField.fields.isEmpty()) {
                AppLogger.info("Empty form")
                return@subscribeBy
            }
            view?.showForm(formField)
            view?.setEditMode(false)
        }))
    }

    fun openPersonForm(participantModelDb: ParticipantModelDb) {
        // The lookup key is the participant id followed by "person", so id 42 gives "42person". If
        // nothing matches, only a warning is logged.
        val model = dbFlowService.getEntityByServerId(participantModelDb.id.toString() + "person")
        if (model == null) {
            AppLogger.warn("Person not found in data collection")
            return
        }
        view?.showPersonForm(model)
    }

    fun checkForChanges(participants: List<ParticipantModelDb>,
                        comment: String,
                        hasNewPhoto: Boolean,
                        newAnswers: String?) {
        // The ids of the passed list are compared as sets with the participation stored for the
        // session, so order and duplicates do not matter: [2, 5] and [5, 2, 2] match.
        val participantsOldIds = participants.map { it.id }.toSet()
        val participantsNewIds = dbFlowService.getParticipation(currentSessionModelDb.id).toSet()
        if (participantsNewIds != participantsOldIds) {
            AppLogger.debug("New participants list differs from the old one")
            view?.showUnsavedChangesDialog()
            return
        }

        // Comments are compared after trimming, so "note " and "note" count as equal.
        if (currentSessionModelDb.comment!!.trim() != comment.trim()) {
            AppLogger.debug("New comment differs from the old one, " + currentSessionModelDb.comment + " - " + comment)
            view?.showUnsavedChangesDialog()
            return
        }

        if (hasNewPhoto) {
            AppLogger.debug("There is a new photo")
            view?.showUnsavedChangesDialog()
            return
        }

        // No stored answers, or an empty new form ("{}"), does not count as a change
        if (currentSessionModelDb.answers != newAnswers && !currentSessionModelDb.answers.isNullOrEmpty() && newAnswers?.trim() != "{}") {
            AppLogger.debug("New answers differs from the old ones, " + currentSessionModelDb.answers + " - " + newAnswers)
            view?.showUnsavedChangesDialog()
            return
        }

        // Reached only when none of the checks above found a difference.
        view?.close()
    }

    fun disableEditing() {
        editing = false
        view?.setEditMode(editing)
    }

    fun saveSession(syncToServer: Boolean,
                    participants: List<ParticipantModelDb>,
                    comment: String,
                    answers: String?) {
        view?.showLoading(true)
        // The steps run in order: session info is saved, then the session action, then the
        // optional send. An error in any step skips the rest and goes to the error handler below.
        disposables.add(dbFlowService.saveSessionInfo(currentSessionModelDb, participants, comment, answers)
                .andThen(CompletableSource { emitter ->
                    dbFlowService.saveSessionAction(currentSessionModelDb)
                    // The send's result, or its error, ends this chain.
                    if (syncToServer) gatewayService.sendSessionInfo(dataConverter.toSessionInfo(currentSessionModelDb))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(emitter)
                    else emitter.onComplete()
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    view?.showLoading(false)
                    // Codes 400, 401 and 403 each get their own message, and any other code gets
                    // the generic one. Only 404 also closes the screen.
                    if (it is NetworkException) {
                        AppLogger.warn("A network error occurred: " + it.code)
                        if (it.code == 400) view?.showError(R.string.all_error_invalid_query)
                        else if (it.code == 401) view?.showError(R.string.all_error_invalid_token)
                        else if (it.code == 403) view?.showError(R.string.performcoopform_error_forbidden)
                        else if (it.code == 404) {
                            view?.showError(R.string.performcoopform_error_not_found)
                            view?.close()
                        } else view?.showError(R.string.all_error_network_generic)
                    } else {
                        AppLogger.error(it, "A server error has occurred")
                        view?.showError(R.string.all_error_network_generic)
                    }
                }, {
                    // On success, the view is told whether the session was also sent, then closed.
                    view?.showLoading(false)
                    view?.onSessionSaved(syncToServer)
                    view?.close()
                }))
    }
}

/*
 * Loads one register's form into the view, lets the user move between pages of answers, and saves
 * the answers either locally or by uploading them. loadRegister must run first, because it sets
 * projectId, currentRegister and registerData, which handleExit, updateForm and saveRegister then
 * read; calling those earlier fails on the unset lateinit fields. Online, loading fetches the
 * project's registers from the gateway, picks one by id and stores it; offline, it reads the
 * register from the database. The two main chains run on the io scheduler, deliver results on the
 * main thread, and are kept in disposables.
 */
package com.dordevia.socodevi.presentation.registerform

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.ProjectModel
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import com.raizlabs.android.dbflow.config.FlowManager
import com.selnorio.androidjsonschemaform.parser.DataCollectionFormModelAdapter
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DataMapper
import unnamed.DatabaseRepository
import unnamed.GatewayService
import unnamed.NetworkException

class RegisterFormPresenter(
    private val gatewayService: GatewayService,
    private val dbFlowService: DatabaseRepository,
    private val dataConverter: DataMapper
) : BaseActivityPresenter<RegisterFormView>() {

    /**
     * Stays -1 until loadRegister stores the id; saveRegister sends it with the upload.
     */
    private var projectId: Long = -1
    private lateinit var currentRegister: RegisterModelDb
    private lateinit var registerData: RegisterFormState

    /**
     * In RxJava 2 a null returned from map becomes an error, so an id that RegisterFinder cannot
     * match ends in loadRegister's onError with the unknown-register message.
     */
    private fun fetchRegister(project: ProjectModel, registerId: Long, online: Boolean): Single<RegisterModelDb> {
        return if (online) {
            AppLogger.debug("Device online: fetching answers")
            gatewayService.getRegisters(project.id)
                .map(RegisterFinder(registerId))
                .map { dataConverter.saveRegister(it, project) }
                .map {
                    val (parentEntity, nestedEntities) = it
                    val writableDb = FlowManager.getWritableDatabaseForTable(RegisterModelDb::class.java)
                    FlowManager.getModelAdapter(RegisterModelDb::class.java).save(parentEntity, writableDb)
                    // This save runs as its own subscription whose outcome is not observed; the
                    // parent entity is returned whether or not it succeeds.
                    dbFlowService.saveRegisterParticipantForms(nestedEntities).subscribe()
                    parentEntity
                }
        } else {
            // Single.just evaluates getRegisterById right here on the calling thread, before
            // subscribeOn in loadRegister takes effect.
            Single
                .just(dbFlowService.getRegisterById(registerId))
        }
    }

    fun loadRegister(projectId: Long, registerId: Long, online: Boolean) {
        view?.setLoading(true)
        this.projectId = projectId
        // Both branches of fetchRegister take the project, so a missing project ends loading with
        // a database error before any fetch starts.
        val project = dbFlowService.getProjectById(projectId)
        if (project == null) {
            view?.setLoading(false)
            AppLogger.warn("Missing api data for selected register")
            view?.showError(R.string.all_error_database_error)
            return
        }

        disposables.add(
            fetchRegister(project, registerId, online)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view?.setLoading(false)
                        view?.showError(R.string.register_error_unknown)
                        AppLogger.error(it)
                    },
                    onSuccess = onSuccess@{ response ->
                        currentRegister = response
                        view?.showTitle(response.title)
                        view?.setLoading(false)
                        // Later calls read the answers and the page index from this state.
                        registerData = RegisterFormState(response)
                        try {
                            val adapter = DataCollectionFormModelAdapter()
                            // The form schema is merged with the answer of the current page, so
                            // the view shows the fields already filled in.
                            val formField = adapter.parseWithFormData(response.form, registerData.getCurrentAnswer())
                            // A missing or empty form stops here without setting the pages
                            if (formField == null) {
                                AppLogger.info("Null form")
                                return@onSuccess
                            } else if (formField.fields.isEmpty()) {
                                AppLogger.info("Empty form")
                                return@onSuccess
                            } else {
                                view?.showForm(formField)
                            }
                        } catch (ex: Exception) {
                            // A parse exception is only logged, and the participants are still set
                            // below, whereas a null or empty form returns before they are set.
                            AppLogger.error(ex, "An error occurred while loading the form")
                        }
                        view?.setParticipants(registerData.getParticipantNames())
                    }
                )
        )
    }

    fun handleExit(formData: String?) {

        // The view's data is compared with the stored answer of the current page. For example,
        // unchanged data on a register that is not yet answered closes at once, while any
        // difference asks the user to confirm.
        if (registerData.getCurrentAnswer() != formData || registerData.isAnswered()) {
            AppLogger.debug("Unsaved changes")
            view?.confirmClose()
        } else {
            view?.closeScreen()
        }
    }

    /**
     * The answer of the page being left is saved before the index changes, so the re-parse below
     * uses the new page's stored answer. A null activeForm skips that save, and a null parse
     * leaves the previous form on screen.
     */
    fun updateForm(page: Int, activeForm: String?) {
        view?.setLoading(true)
        if (activeForm != null) {
            registerData.saveAnswer(activeForm)
        }
        registerData.setCurrentIndex(page)

        val adapter = DataCollectionFormModelAdapter()
        val formField = adapter.parseWithFormData(currentRegister.form, registerData.getCurrentAnswer())
        if (formField != null) {
            view?.showForm(formField)
        }
        view?.setLoading(false)
    }

    fun saveRegister(online: Boolean, activeForm: String) {
        view?.setLoading(true)
        registerData.saveAnswer(activeForm)

        disposables.add(
            registerData
                .saveForm()
                .andThen(CompletableSource {
                    if (online) {
                        AppLogger.info("Getting db register")
                        // The upload's result, or its error, ends this chain.
                        gatewayService.sendRegister(
                            projectId,
                            currentRegister.id,
                            dataConverter.toRegisterUpload(currentRegister)
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(it)
                    } else {
                       dbFlowService.saveRegisterAction(currentRegister)
                       it.onComplete()
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view?.setLoading(false)
                        if (it is NetworkException) {
                            AppLogger.warn("A network error occurred: ${it.code}")
                            // Each HTTP status maps to its own message. Only 404 also closes the
                            // screen; any other code gets the generic network message.
                            when (it.code) {
                                HttpURLConnection.HTTP_UNAUTHORIZED -> view?.showError(R.string.all_error_invalid_token)
                                HttpURLConnection.HTTP_FORBIDDEN -> view?.showError(R.string.performcoopform_error_forbidden)
                                HttpURLConnection.HTTP_NOT_FOUND -> {
                                    view?.showError(R.string.performcoopform_error_not_found)
                                    view?.closeScreen()
                                }
                                HttpURLConnection.HTTP_BAD_REQUEST -> view?.showError(R.string.all_error_invalid_query)
                                else -> view?.showError(R.string.all_error_network_generic)
                            }
                        } else {
                            AppLogger.error(it, "A server error has occurred")
                            view?.showError(R.string.all_error_network_generic)
                        }
                    },
                    onComplete = {
                        view?.setLoading(false)
                        view?.showSavedMessage(online)
                    }
                )
        )
    }


}

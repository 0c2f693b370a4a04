/*
 * Loads a project's registers for RegisterView and turns each outcome into view calls.
 * refreshRegisters is the entry point: when online it fetches from the gateway and stores the
 * result locally, and when offline it reads the local database. Results are sorted by title before
 * being shown. Each subscription is added to the base presenter's disposables.
 */
package com.dordevia.socodevi.presentation.registers

import com.dordevia.socodevi.R
import com.dordevia.socodevi.data.database.model.RegisterModelDb
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BaseFragmentPresenter
import unnamed.DataMapper
import unnamed.DatabaseException
import unnamed.DatabaseRepository
import unnamed.EmptyListException
import unnamed.GatewayService
import unnamed.NetworkException

class RegisterPresenter(
        private var gatewayService: GatewayService,
        private val dbFlowService: DatabaseRepository,
        private val dataConverter: DataMapper) : BaseFragmentPresenter<RegisterView>() {

    private fun getRegisters(isConnected: Boolean, projectId: Long): Single<List<RegisterModelDb>> {
        // This lookup runs at once on the calling thread, the UI thread from onResume, because
        // subscribeOn only affects the returned Single. A missing project fails the chain with
        // DatabaseException, which shows the not-able-to-save message.
        val project = dbFlowService.getProjectById(projectId) ?:
            return Single.error(DatabaseException("Not able to find project with id $projectId"))
        return if (isConnected) {
            AppLogger.info("Device online: refreshing register list")
            // Each fetched item passes through dataConverter.saveRegister with the project, and
            // only the first element of its result is kept.
            gatewayService.getRegisters(projectId)
                    .flattenAsObservable { it }
                    .map { dataConverter.saveRegister(it, project).first }
                    .toList()
                    .map {
                        // The whole converted list is saved in one call and then passed on
                        // unchanged.
                        dbFlowService.saveRegisters(it)
                        return@map it
                    }
        } else {
            // The offline path queries by project.code, not by the id used online.
            dbFlowService.getRegisters(project.code)
        }
    }

    private fun loadRegisters(isConnected: Boolean, projectId: Long) {
        // Both onError and onSuccess clear this loading state before any other view call.
        view?.showLoading(true)
        val single = getRegisters(isConnected, projectId)
                .map { registers ->
                    when {
                        // An empty result becomes an error so that onError shows the empty state.
                        // A non-empty list is ordered by title, so titles "B","A" become "A","B".
                        registers.isEmpty() -> throw EmptyListException("No trainings")
                        else -> registers.sortedBy { it.title }
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(
                single.subscribeBy(
                        onError = { error ->
                            view?.showLoading(false)
                            when (error::class) {
                                EmptyListException::class -> {
                                    AppLogger.warn(error)
                                    view?.showEmpty(true)
                                }
                                DatabaseException::class -> {
                                    AppLogger.warn(error)
                                    view?.showError(R.string.trainings_error_not_able_to_save)
                                }
                                else -> {
                                    // This branch uses an is check, so NetworkException subclasses
                                    // match. A code of 401 shows the invalid-token message, while
                                    // any other code, such as 500, shows the generic network
                                    // message.
                                    if (error is NetworkException) {
                                        AppLogger.error("A network error occurred: ${error.code}")
                                        if (error.code == 401) {
                                            view?.showError(R.string.all_error_invalid_token)
                                        } else {
                                            view?.showError(R.string.all_error_network_generic)
                                        }
                                    } else {
                                        // Any other error shows the unknown-error message and is
                                        // passed to AppLogger.report.
                                        view?.showError(R.string.trainings_error_unknown)
                                        AppLogger.report(error)
                                    }
                                }
                            }
                        },
                        onSuccess = { registers ->
                            view?.showLoading(false)
                            view?.showEmpty(false)
                            view?.showRegisters(registers)
                        }
                )
        )
    }

    fun refreshRegisters(isConnected: Boolean, projectId: Long) {
        loadRegisters(isConnected, projectId)
    }

    fun onSyncClicked() {
        // The presenter only forwards this click, and the fragment starts RegisterSyncActivity.
        view?.openSync()
    }
}

/*
 * Loads a project's trainings and hands them to TrainingView sorted by title, or an empty state or
 * error message instead. When online and the cache has expired, the presenter clears sessions,
 * fetches from the gateway, converts and saves each training and then marks the cache fresh.
 * Otherwise it reads the saved trainings from the database. loadTrainings runs the chain on the io
 * scheduler, delivers results on the main thread and maps each failure type to a message.
 * Subscriptions go into the inherited disposables.
 */
package com.dordevia.socodevi.presentation.trainings

import com.dordevia.socodevi.data.api.model.TrainingModel
import com.dordevia.socodevi.data.database.model.TrainingModelDb
import com.dordevia.socodevi.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlin.comparisons.compareValues
import unnamed.AppLogger
import unnamed.BaseFragmentPresenter
import unnamed.DataMapper
import unnamed.DatabaseException
import unnamed.DatabaseRepository
import unnamed.EmptyListException
import unnamed.GatewayService
import unnamed.NetworkException

class TrainingPresenter(private var gatewayService: GatewayService,
                        private val dbFlowService: DatabaseRepository,
                        private val dataConverter: DataMapper) : BaseFragmentPresenter<TrainingView>() {

    /**
     * showLoading(true) runs synchronously on the caller's thread before anything is subscribed.
     */
    private fun loadTrainings(isConnected: Boolean, projectId: Long) {
        view?.showLoading(true)
        // map(TrainingSorter) sits before subscribeOn but still runs on the io thread, since
        // subscribeOn affects the whole upstream. Only the callbacks run on the main thread, and
        // view is null-checked there because it may be detached by then.
        disposables.add(getTrainings(isConnected, projectId)
                .map(TrainingSorter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    view?.showLoading(false)
                    view?.showEmptyState(false)
                    view?.showTrainings(it)
                }, onError = {
                    view?.showLoading(false)
                    when {
                        // Exact class checks: subclasses of EmptyListException or
                        // DatabaseException fall through to later branches. NetworkException uses
                        // is, so its subclasses match.
                        it::class == EmptyListException::class -> {
                            AppLogger.warn(it)
                            view?.showEmptyState(true)
                        }
                        it::class == DatabaseException::class -> {
                            AppLogger.warn(it)
                            view?.showError(R.string.trainings_error_not_able_to_save)
                        }
                        it is NetworkException -> {
                            AppLogger.error("A network error occurred: ${it.code}")
                            // For example, code 401 shows the invalid-token message, while 404 or
                            // 500 shows the generic network message.
                            if (it.code == 401) {
                                view?.showError(R.string.all_error_invalid_token)
                            } else {
                                view?.showError(R.string.all_error_network_generic)
                            }
                        }
                        else -> {
                            view?.showError(R.string.trainings_error_unknown)
                            AppLogger.error(it)
                        }
                    }
                }))
    }

    /**
     * The project lookup and the expiry check run synchronously on the calling thread when this is
     * invoked, before subscribeOn applies. Only the returned Single runs on io.
     */
    private fun getTrainings(isConnected: Boolean, projectId: Long) : Single<List<TrainingModelDb>> {

        // A missing project fails the Single with DatabaseException, which loadTrainings reports
        // with the not-able-to-save message.
        val projectDb = dbFlowService.getProjectById(projectId) ?: return Single.error(DatabaseException("Not able to find project with id $projectId"))

        AppLogger.debug("Device online: refreshing trainings")
        // Fetch from the server only when online and the cached trainings are older than five minutes
        return if (isConnected && dbFlowService.isPeremptionExpired("trainings", 300000L)) {
            // andThen starts the server fetch only after deleteSessionsWithoutAction completes. A failure there
            // skips the fetch and goes to onError.
            dbFlowService.deleteSessionsWithoutAction()
                    .andThen(gatewayService.getTrainings(projectId)
                            .flattenAsObservable(FlattenTrainings)
                            .map {
                                    // Each server item is turned into a TrainingModelDb by
                                    // dataConverter, given the project row found above.
                                    dataConverter.saveTraining(it, projectDb)
                            }
                            .toList()
                            .map {
                                // blockingAwait waits on the io thread for the save. If it throws,
                                // the error reaches onError and touchPeremption is skipped, so the
                                // cache stays expired and the next refresh fetches again.
                                dbFlowService.saveTrainings(it).blockingAwait()
                                dbFlowService.touchPeremption("trainings")
                                it
                            })
        } else {
            // The cache path queries by projectDb.code, not by the numeric projectId.
            dbFlowService.getTrainings(projectDb.code)
        }
    }

    fun refreshTrainings(isConnected: Boolean, projectId: Long) {
        loadTrainings(isConnected, projectId)
    }

    fun startSync() {
        view?.openSyncScreen()
    }

    /**
     * Returns the list unchanged as an Iterable, so flattenAsObservable emits each training
     * separately for per-item conversion.
     */
    object FlattenTrainings : Function<List<TrainingModel>, Iterable<TrainingModel>> {
        override fun apply(trainings: List<TrainingModel>): Iterable<TrainingModel> {
            return trainings
        }
    }

    object TrainingSorter : Function<List<TrainingModelDb>, List<TrainingModelDb>> {
        override fun apply(trainings: List<TrainingModelDb>): List<TrainingModelDb> {
            // An empty result becomes EmptyListException, which the presenter turns into the
            // empty state instead of an empty list.
            if (trainings.isEmpty())
                throw EmptyListException("No trainings")

            // sortedWith returns a new list and is stable, so equal titles keep their incoming
            // order.
            return trainings.sortedWith(TitleComparator())
        }

        private class TitleComparator: Comparator<TrainingModelDb> {
            override fun compare(p1: TrainingModelDb, p2: TrainingModelDb): Int {
                // compareValues uses natural ordering and places a null ahead of any non-null
                // value.
                return compareValues(p1.title, p2.title)
            }
        }
    }
}

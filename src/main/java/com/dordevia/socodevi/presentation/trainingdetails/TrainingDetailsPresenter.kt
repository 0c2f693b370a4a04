/*
 * Loads one training from the database repository off the main thread and sends the result to the
 * view in order: instructors, then either the sessions or the empty state, then title and type. A
 * failed load hides the progress bar and shows the empty state.
 */
package com.dordevia.socodevi.presentation.trainingdetails

import com.dordevia.socodevi.data.database.model.TrainingModelDb

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository

class TrainingDetailsPresenter(private val dbFlowService: DatabaseRepository) : BaseActivityPresenter<TrainingDetailsView>() {

    private fun fetchTraining(id: Long) {
        // Loading is shown synchronously before the query starts. Every later view call runs on
        // the main thread because of observeOn, and it is skipped when no view is attached.
        view?.showLoading(true)
        // A missing training fails the Single as a failed lookup does.
        val disposable = dbFlowService.getTrainingById(id).toSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ training: TrainingModelDb ->
                view?.showLoading(false)
                view?.setInstructors(training.instructors)
                val sessions = training.getDbSessions()
                if (sessions.isEmpty()) {
                    view?.showEmptyState(true)
                } else {
                    view?.showSessions(sessions)
                }
                view?.showTraining(training)
            }, {
                view?.showLoading(false)
                view?.showEmptyState(true)
            })
        // Added to the base class's disposables so this subscription can be disposed along with
        // them.
        disposables.add(disposable)
    }

    fun loadTraining(id: Long) {
        fetchTraining(id)
    }

}

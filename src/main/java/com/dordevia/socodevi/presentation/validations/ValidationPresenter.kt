/*
 * Loads validation forms from DatabaseRepository and drives ValidationView through its loading,
 * list and empty states. refresh is the only entry point. The query runs on the io scheduler and
 * results arrive on the main thread, where entries with a null entity are dropped before the view
 * shows either the list or the empty state.
 */
package com.dordevia.socodevi.presentation.validations

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import unnamed.AppLogger
import unnamed.BaseFragmentPresenter
import unnamed.DatabaseRepository

class ValidationPresenter(
        private val dbFlowService: DatabaseRepository) : BaseFragmentPresenter<ValidationView>() {

    private fun loadValidations() {
        // The old rows are cleared and the spinner is shown before the query starts, so stale data
        // is not visible while loading.
        view?.showLoading(true)
        view?.showValidations(emptyList())
        disposables.add(dbFlowService.getValidationsRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = { unvalidatedList ->
                            with(unvalidatedList.filter { it.entity != null }) {
                                view?.showLoading(false)
                                if(isEmpty()) {
                                    view?.showEmpty(true)
                                } else  {
                                    view?.showEmpty(false)
                                    view?.showValidations(this)
                                }
                            }
                        },
                        onError = {
                            AppLogger.e(it, "Failed to fetch validations")
                            view?.showLoading(false)
                            view?.showEmpty(true)
                        }))
    }

    internal fun refresh() {
        loadValidations()
    }

}

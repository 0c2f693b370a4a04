/*
 * Builds the list of forms waiting to be uploaded and sends them one at a time. loadForms zips two
 * database queries, turns each stored value set into a row, and groups the rows by organization
 * label in formsByLabel; buildItemList then flattens that map into header and form rows. A sync
 * request marks the row in syncing, loads that form's values, posts them through the gateway, and
 * on success deletes the local values and saves the returned form. The row is then removed and the
 * list is pushed again. init must run first, because locale is lateinit and is used for all date
 * conversion.
 */
package com.dordevia.socodevi.presentation.sync

import com.dordevia.socodevi.data.api.model.ManagementToolFormRequest
import com.dordevia.socodevi.data.api.model.RawDataFormRequest
import com.dordevia.socodevi.data.database.model.KEY_MANAGEMENT_TOOLS_TYPE
import com.dordevia.socodevi.data.database.model.KEY_RAW_DATA_TYPE
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.dordevia.socodevi.utils.formatCapitalizedMonth
import com.dordevia.socodevi.utils.formatLocaleToDb
import com.dordevia.socodevi.utils.parseDbMonth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import unnamed.AppLogger
import unnamed.BaseActivityPresenter
import unnamed.DatabaseRepository
import unnamed.GatewayService

class SyncPresenter(
    private val dbFlowService: DatabaseRepository,
    private val gatewayService: GatewayService
) : BaseActivityPresenter<SyncView>() {

    /**
     * Set by init and used both to format display months and to turn them back into database
     * dates.
     */
    lateinit var locale: Locale

    /**
     * mutableMapOf keeps insertion order, so headers appear in the order their label was first
     * met.
     */
    private val formsByLabel: MutableMap<String, MutableList<SyncItem>> = mutableMapOf()

    /** The rows being sent: a row is not sent again before its answer arrives. */
    private val syncing = mutableSetOf<FormToSyncViewModel>()

    fun init(locale: Locale, isConnected: Boolean) {
        this.locale = locale
        loadForms()
    }

    private fun loadForms() {
        view?.showProgress(true)

        // zipWith emits only once both queries succeed; a failure in either shows the error text
        // instead of a list.
        disposables.add(dbFlowService.getRawDataValueKeys()
            .zipWith(
                dbFlowService.getManagementToolsValueKeys(),
                BiFunction { rawDataModels, managementToolModels ->
                    combineModels(rawDataModels, managementToolModels)
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({ view?.showProgress(false); view?.showErrorText(true); AppLogger.d(it) }) {
                view?.showProgress(false)
                // An empty result uses the same error text as a failure, so nothing is shown as a
                // list.
                if (it.isEmpty()) {
                    view?.showErrorText(true)
                } else {
                    view?.showForms(it)
                }
            })
    }

    // form type 0 is a raw data form, 1 a management tool form
    private fun combineModels(rawDataModels: List<RawDataValueModel>, managementToolModels: List<ManagementToolsValueModel>): List<SyncItem> {
        // Raw data rows are added before management tool rows, so within a label raw forms come
        // first. For example, raw A-Jan, raw B-Jan and tool A-Feb give A:[A-Jan, A-Feb] and
        // B:[B-Jan].
        rawDataModels.forEach {
            val formSyncViewModel = FormToSyncViewModel(it.organization!!.id,
                it.organization!!.label,
                formatCapitalizedMonth(it.date, locale),
                KEY_RAW_DATA_TYPE)
            if (!formsByLabel.containsKey(it.organization!!.label)) {
                formsByLabel[it.organization!!.label] = mutableListOf()
            }
            formsByLabel[it.organization!!.label]!!.add(formSyncViewModel)
        }

        managementToolModels.forEach {
            val formSyncViewModel = FormToSyncViewModel(it.organization!!.id,
                it.organization!!.label,
                formatCapitalizedMonth(it.date, locale),
                KEY_MANAGEMENT_TOOLS_TYPE)
            if (!formsByLabel.containsKey(it.organization!!.label)) {
                formsByLabel[it.organization!!.label] = mutableListOf()
            }
            formsByLabel[it.organization!!.label]!!.add(formSyncViewModel)
        }

        return buildItemList()
    }

    /**
     * Removes the first equal row and drops a label once it has no rows, so no empty header is
     * left. It then pushes the rebuilt list.
     */
    private fun removeForm(formToSyncViewModel: FormToSyncViewModel) {
        formsByLabel[formToSyncViewModel.organizationLabel]?.let {
            it.remove(formToSyncViewModel)
            if (it.isEmpty()) {
                formsByLabel.remove(formToSyncViewModel.organizationLabel)
            }
            view?.updateForms(buildItemList())
        }
    }

    private fun syncRawDataForm(formToSyncViewModel: FormToSyncViewModel, organizationId: String, dbDate: String) {
        // Captured inside map, so the success step deletes exactly the values that were sent.
        var loadedValues: List<RawDataValueModel> = emptyList()
        disposables.add(dbFlowService.getRawDataValuesForForm(organizationId, dbDate)
            .map { values ->
                loadedValues = values
                val parsedDate = parseDbMonth(dbDate, locale)
                // The request carries the month as its number and the year as text, for example
                // month 3 of 2021 becomes "3" and "2021".
                RawDataFormRequest(organizationId, values, parsedDate.month.value.toString(), parsedDate.year.toString())
            }
            .subscribeOn(Schedulers.computation())
            .flatMap { request -> gatewayService.postRawDataForm(request) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { formModel ->
                dbFlowService.deleteRawDataValues(loadedValues)
                    .subscribeOn(Schedulers.computation()).subscribe()
                // The delete and the save are started here but not awaited, and their results are
                // not observed; the row leaves the list whether or not they have finished.
                dbFlowService.saveForm(formModel, organizationId, KEY_RAW_DATA_TYPE)
                    .subscribeOn(Schedulers.computation()).subscribe()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { syncing.remove(formToSyncViewModel) }
            .subscribe(
                {
                    view?.showProgress(false)
                    removeForm(formToSyncViewModel)
                },
                {
                    // On failure only the progress is hidden; the row stays in the list for
                    // another attempt.
                    view?.showProgress(false)
                }))
    }

    /**
     * Same flow as syncRawDataForm, using the management tool values, endpoint and type key.
     */
    private fun syncManagementToolForm(formToSyncViewModel: FormToSyncViewModel, organizationId: String, dbDate: String) {
        var loadedValues: List<ManagementToolsValueModel> = emptyList()
        disposables.add(dbFlowService.getManagementToolsValuesForForm(organizationId, dbDate)
            .map { values ->
                loadedValues = values
                val parsedDate = parseDbMonth(dbDate, locale)
                ManagementToolFormRequest(organizationId, values, parsedDate.month.value.toString(), parsedDate.year.toString())
            }
            .subscribeOn(Schedulers.computation())
            .flatMap { request -> gatewayService.postManagementToolForm(request) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { formModel ->
                dbFlowService.deleteManagementToolsValues(loadedValues)
                    .subscribeOn(Schedulers.computation()).subscribe()
                dbFlowService.saveForm(formModel, organizationId, KEY_MANAGEMENT_TOOLS_TYPE)
                    .subscribeOn(Schedulers.computation()).subscribe()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { syncing.remove(formToSyncViewModel) }
            .subscribe(
                {
                    view?.showProgress(false)
                    removeForm(formToSyncViewModel)
                },
                {
                    view?.showProgress(false)
                }))
    }

    /**
     * Emits each label header followed by its rows; with A:[A-Jan, A-Feb] and B:[B-Jan] the result
     * is A, A-Jan, A-Feb, B, B-Jan.
     */
    private fun buildItemList(): List<SyncItem> {
        val itemsList: MutableList<SyncItem> = mutableListOf()
        formsByLabel.keys.forEach { label ->
            itemsList.add(OrganizationLabelViewModel(label))
            itemsList.addAll(formsByLabel[label]!!)
        }
        return itemsList
    }

    fun openForm(formToSyncViewModel: FormToSyncViewModel) {
        // The row holds the locale-formatted month, so it is converted back to the database format
        // before being handed on.
        view?.openForms(formToSyncViewModel.organizationId, formToSyncViewModel.organizationLabel, formatLocaleToDb(formToSyncViewModel.date, locale), formToSyncViewModel.type)
    }

    fun onSyncRequested(formToSyncViewModel: FormToSyncViewModel, isConnected: Boolean) {
        if (isConnected) {
            // add returns false when an equal row is already being sent. Because rows are data
            // classes, two rows with identical fields count as the same.
            if (!syncing.add(formToSyncViewModel)) return
            view?.showProgress(true)
            val organizationId = formToSyncViewModel.organizationId
            // Like openForm, this converts the displayed month back to the database key that the
            // value queries use.
            val dbDate = formatLocaleToDb(formToSyncViewModel.date, locale)
            when (formToSyncViewModel.type) {
                KEY_RAW_DATA_TYPE -> syncRawDataForm(formToSyncViewModel, organizationId, dbDate)
                KEY_MANAGEMENT_TOOLS_TYPE -> syncManagementToolForm(formToSyncViewModel, organizationId, dbDate)
            }
        } else {
            // When offline, no progress is shown and the row is not marked as syncing.
            view?.showNoInternetError()
        }
    }
}

/*
 * Runs the raw data form of one organization for one month. The form comes from the local database
 * and is flattened into label rows and RawDataViewModel rows. The values stored for the current
 * month are then copied into the rows with matching indicator codes. Each changed value is written
 * to the database at once, and the header counts are recomputed. A month change reloads only the
 * stored values; submitting posts them and shows the returned form through the same loading path.
 */
package unnamed

import com.dordevia.socodevi.data.api.model.RawDataFormRequest
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.KEY_RAW_DATA_TYPE
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.data.database.model.RawDataValueModel
import com.dordevia.socodevi.presentation.forms.viewmodel.CategorieViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.RawDataViewModel
import com.dordevia.socodevi.utils.CompatUtils
import com.dordevia.socodevi.utils.parseLocaleMonth
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the raw data form (form type 0), the counterpart of ManagementToolsFormPresenter:
 * a value typed per indicator for the month, next to last month's value, stored locally.
 */
class RawDataFormPresenter(
    private val gatewayService: GatewayService,
    dbFlowService: DatabaseRepository,
    cacheService: TextHolder
) : BasePresenter<RawDataView>(dbFlowService, cacheService) {

    override fun loadFormModel(): Single<FormModel> =
        dbFlowService.getFormByOrganization(organizationId, KEY_RAW_DATA_TYPE)

    override fun subscribeToForm(form: Single<FormModel>) {
        // doOnSuccess saves the form before rows are built from it. The stored values are fetched
        // inside flatMap, so the rows in the pair's second element are filled before
        // showIndicators sees them.
        disposables.add(form
            .doOnSuccess { saveModel(it, KEY_RAW_DATA_TYPE) }
            .map { buildIndicators(it) }
            .flatMap { pair ->
                dbFlowService.getRawDataValuesForForm(organizationId, currentDateDb)
                    .map { values -> pair.second.applyStoredValues(values); pair }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showIndicators(it) },
                {
                    AppLogger.e(it)
                    showError(it)
                }
            ))
    }

    override fun createIndicators(formModel: FormModel, previousDate: String, currentDate: String): List<IndicatorViewModel> {
        val indicatorList = mutableListOf<IndicatorViewModel>()
        // Each category adds one label row followed by one row per indicator. With two categories
        // of three and two indicators, the list has seven rows, and the label rows sit at 0 and 4.
        // Label rows are not RawDataViewModel, so value handling and counting skip them.
        formModel.categories.forEach { categorie ->
            indicatorList.add(CategorieViewModel(CompatUtils.fromHtml(categorie.label).toString()))
            indicatorList.addAll(categorie.indicators.map {
                RawDataViewModel(it.code, it.valueForPrevInput, it.value, it.label, currentDate, previousDate)
            })
        }
        return indicatorList
    }

    /**
     * A typed value is stored only when it differs from the row's value, so binding a row (which
     * sets its text) stores nothing.
     */
    fun onValueChanged(position: Int, text: String) {
        val model = indicators.getOrNull(position) as? RawDataViewModel ?: return
        if (model.currentValue != text) {
            model.saveValue(text)
            recountEntries(indicators)
        }
    }

    override fun onDateChanged() {
        disposables.add(
            dbFlowService.getRawDataValuesForForm(organizationId, currentDateDb)
                .map { indicators.applyStoredValues(it) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateLoadingState()
                    updateFooter()
                }, LoadErrorLogger)
        )
    }

    /**
     * Every value that differs from last month's is set back to it and stored.
     */
    override fun validateForm() {
        indicators
            .filterIsInstance<RawDataViewModel>()
            .filter { it.currentValue != it.lastValue }
            .forEach { it.saveValue(it.lastValue) }
        recountEntries(indicators)
        updateLoadingState()
    }

    /**
     * Sends the values stored for this month and shows the form the server answers.
     */
    override fun submitForm() {
        view?.showLoading()
        // The month is parsed with the locale, so the request can carry its month number and its
        // year as separate strings.
        val date = parseLocaleMonth(currentDate, locale)
        // The post reuses subscribeToForm, so the server's answer is saved as the form, rebuilt
        // into rows and refilled from stored values just like a local load.
        subscribeToForm(dbFlowService
            .getRawDataValuesForForm(organizationId, currentDateDb)
            .map { RawDataFormRequest(organizationId, it, date.month.value.toString(), date.year.toString()) }
            .subscribeOn(Schedulers.computation())
            .flatMap { gatewayService.postRawDataForm(it) })
    }

    private fun List<IndicatorViewModel>.applyStoredValues(values: List<RawDataValueModel>): List<IndicatorViewModel> {
        filterIsInstance<RawDataViewModel>().forEach { row ->
            row.date = currentDate
            // A row with no stored value for its code keeps the value it already had.
            values.firstOrNull { it.code == row.code }?.let { row.currentValue = it.value }
        }
        recountEntries(this)
        return this
    }

    /**
     * Counts the rows holding a value this month and last month.
     */
    private fun recountEntries(viewModels: List<IndicatorViewModel>) {
        val rows = viewModels.filterIsInstance<RawDataViewModel>()
        // Blank values don't count as entries. For example, current values "5", "" and " " give
        // currentEntryNb 1 out of totalEntryNb 3.
        headerViewModel.totalEntryNb = rows.size
        headerViewModel.currentEntryNb = rows.count { it.currentValue.isNotBlank() }
        headerViewModel.lastEntryNb = rows.count { it.lastValue.isNotBlank() }
    }

    private fun RawDataViewModel.saveValue(newValue: String) {
        currentValue = newValue
        // The id is the organization id, indicator code and stored month joined with no separator.
        // The organization is attached with an empty label and carries only its id.
        val model = RawDataValueModel("$organizationId$code$currentDateDb", code, currentDateDb, newValue)
        model.organization = OrganizationModel(organizationId, "")
        disposables.add(
            dbFlowService.saveRawDataValue(model, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction, SaveErrorLogger)
        )
    }
}

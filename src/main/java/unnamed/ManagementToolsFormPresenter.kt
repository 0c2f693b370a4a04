/*
 * Drives a checklist form of yes/no management tools per organization and date, keeping each row's
 * answer in the local database. subscribeToForm saves the fetched form, builds indicator rows,
 * overlays the values stored for currentDateDb, and shows them on the main thread. Toggles, date
 * changes and validation change rows through saveModelValue, which persists one value record per
 * row and date. recountEntries then refreshes the header counts. submitForm posts the stored
 * values to the gateway and feeds the returned form back through subscribeToForm, so the screen is
 * rebuilt from the server's copy.
 */
package unnamed

import com.dordevia.socodevi.data.api.model.ManagementToolFormRequest
import com.dordevia.socodevi.data.database.model.CategorieModel
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.data.database.model.KEY_MANAGEMENT_TOOLS_TYPE
import com.dordevia.socodevi.data.database.model.ManagementToolsValueModel
import com.dordevia.socodevi.data.database.model.OrganizationModel
import com.dordevia.socodevi.presentation.forms.viewmodel.CategorieViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.ManagementToolsViewModel
import com.dordevia.socodevi.utils.CompatUtils
import com.dordevia.socodevi.utils.parseLocaleMonth
import com.dordevia.socodevi.utils.stripAccents
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class ManagementToolsFormPresenter(
    private val gatewayService: GatewayService,
    dbFlowService: DatabaseRepository,
    cacheService: TextHolder
) : BasePresenter<ManagementToolsView>(dbFlowService, cacheService) {

    /**
     * Reads the local copy of the management tools form, the type that subscribeToForm saves under.
     */
    override fun loadFormModel(): Single<FormModel> =
        dbFlowService.getFormByOrganization(organizationId, KEY_MANAGEMENT_TOOLS_TYPE)

    /**
     * Builds the request from the values stored for currentDateDb, with month and year parsed from
     * currentDate; a parsed month of March is sent as "3".
     */
    private fun postFormValues(): Single<FormModel> {
        val date = parseLocaleMonth(currentDate, locale)

        // The database read and the mapping run on the computation scheduler, and the network post
        // is chained only after the request is built.
        return dbFlowService
            .getManagementToolsValuesForForm(organizationId, currentDateDb)
            .map { ManagementToolFormRequest(organizationId, it, date.month.value.toString(), date.year.toString()) }
            .subscribeOn(Schedulers.computation())
            .flatMap { gatewayService.postManagementToolForm(it) }
    }

    override fun submitForm() {
        view?.showLoading()
        // The post's returned form takes the full load path, so it is saved locally and the list
        // is rebuilt from it.
        subscribeToForm(postFormValues())
    }

    fun getGatewayService() = gatewayService

    /**
     * Only ManagementToolsViewModel rows react, so category headers are ignored. An unchanged
     * value writes nothing. An out-of-range position throws inside the callable, so
     * MessageErrorLogger logs it and updateLoadingState is skipped.
     */
    fun setEntryChecked(entryPosition: Int, checked: Boolean) {
        disposables.add(
        Single
            .fromCallable {
                if (indicators[entryPosition] is ManagementToolsViewModel) {
                    val model = indicators[entryPosition] as ManagementToolsViewModel
                    if (model.currentValue != checked) {
                        model.saveModelValue(checked)
                        // The save has already set currentValue, so the header counts include this
                        // toggle.
                        recountEntries(indicators)
                    }
                }
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateLoadingState() }, MessageErrorLogger)
        )
    }

    /**
     * Reuses the rows already built and reloads only the stored values for the new currentDateDb,
     * instead of rebuilding the form.
     */
    override fun onDateChanged() {
        disposables.add(
            dbFlowService
                .getManagementToolsValuesForForm(organizationId, currentDateDb)
                .map { values ->
                    val currentIndicators = indicators
                    // The existing rows are reused for the new date, their values cleared of the
                    // previous date's and reapplied.
                    currentIndicators.filterIsInstance<ManagementToolsViewModel>().forEach { it.currentValue = false }
                    currentIndicators.applyStoredValues(values)
                    currentIndicators
                }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadListModel ->
                    updateLoadingState()
                    // The footer is refreshed on the main thread once the rows carry the new
                    // date's values.
                    updateFooter()
                }, LoadErrorLogger)
        )
    }

    /**
     * Every subscription goes into disposables, so clearing them cancels loads still in flight.
     */
    override fun subscribeToForm(getModelSingle: Single<FormModel>) {
        disposables.add(getModelSingle
            .doOnSuccess { saveModel(it, KEY_MANAGEMENT_TOOLS_TYPE) }
            .map { buildIndicators(it) }
            .flatMap {
                // Only the pair's second list gets the stored values applied. The pair then passes
                // through unchanged to showIndicators.
                Single.just(it).zipWith(dbFlowService
                    .getManagementToolsValuesForForm(organizationId, currentDateDb),
                    BiFunction { a: Pair<List<IndicatorViewModel>, List<IndicatorViewModel>>,
                                 b: List<ManagementToolsValueModel> ->
                        a.second.applyStoredValues(b)
                        a
                    })
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { showIndicators(it) },
                {
                    AppLogger.e(it)
                    // Failures are logged and shown to the view; nothing is retried.
                    showError(it)
                }
            ))
    }

    /**
     * Returns a flat list in which each category header is followed by its rows, with the
     * specific-tools categories moved to the end.
     */
    override fun createIndicators(formModel: FormModel,
                                  lastDate: String, currentDate: String): MutableList<IndicatorViewModel> {
        val indicatorList = mutableListOf<IndicatorViewModel>()
        val specificTools = mutableListOf<CategorieModel>()
        val originalTools = mutableListOf<CategorieModel>()

        formModel.categories.forEach {
            // Labels are lowercased with the default locale and stripped of accents, so any casing
            // or accenting of the three fixed labels matches.
            val catName = it.label.toLowerCase(Locale.getDefault()).stripAccents()
            if (catName == "outils de gestion specifiques" || catName == "herramientas de gestion especificas" ||
                catName == "specific management tools" ) {
                specificTools.add(it)
            } else {
                originalTools.add(it)
            }
        }

        // Specific management tools are listed after all other categories
        (originalTools + specificTools).forEach {categorie ->
            indicatorList.add(CategorieViewModel(CompatUtils.fromHtml(categorie.label).toString()))

            // parseBoolean gives true only for "true" in any case, so a null or other text becomes
            // false for both the previous and current answers.
            indicatorList.addAll(categorie
                .indicators
                .map { ManagementToolsViewModel(
                    it.code,
                        java.lang.Boolean.parseBoolean(it.valueForPrevInput),
                        java.lang.Boolean.parseBoolean(it.value),
                        it.label,
                        currentDate,
                        lastDate
                ) })
        }

        return indicatorList
    }

    /**
     * Each row whose current answer differs from last period's is set back to the last value,
     * since saveModelValue defaults to lastValue. A row with current true and last false becomes
     * false and is saved.
     */
    override fun validateForm() {
        indicators
            .filterIsInstance<ManagementToolsViewModel>()
            .forEach {
                if (it.currentValue != it.lastValue) {
                    it.saveModelValue()
                }
            }
        updateFooter()
        recountEntries(indicators)
    }

    private fun List<IndicatorViewModel>.applyStoredValues(values: List<ManagementToolsValueModel>): List<IndicatorViewModel> {
        // The stored values mutate the rows in place, and the same list is returned for chaining.
        if (values.isEmpty()) {
            // Nothing stored for this period: carry over the entries checked last period
            this
                .filterIsInstance<ManagementToolsViewModel>()
                .forEach {
                    it.date = currentDate
                    // Only rows checked last period are written. With last values true, false,
                    // true, two records are saved.
                    if (it.lastValue) {
                        it.saveModelValue()
                    }
                }
        } else {
            this
                .filterIsInstance<ManagementToolsViewModel>()
                .forEach {
                    it.date = currentDate
                    // Rows are matched by code, and the first match wins. A row with no stored
                    // value keeps its currentValue.
                    val lastValue = values
                        .firstOrNull { value -> value.code == it.code }
                    if (lastValue != null && lastValue.value != it.currentValue) {
                        it.currentValue = lastValue.value
                    }
                }
        }

        // The header counts are recomputed only after every row is updated.
        recountEntries(this)

        return this
    }

    /**
     * Writes three counts into headerViewModel. Rows with current values true, true, false and
     * last values true, false, false give currentEntryNb 2, lastEntryNb 1 and totalEntryNb 3.
     */
    private fun recountEntries(viewModels: List<IndicatorViewModel>) {
        viewModels
            .filterIsInstance<ManagementToolsViewModel>().let {
                var entriesCount = 0
                var currentEntriesCount = 0
                var lastEntriesCount = 0
                it.forEach { entry ->
                    entriesCount++
                    if (entry.currentValue) currentEntriesCount++
                    if (entry.lastValue) lastEntriesCount++
                }
                headerViewModel.currentEntryNb = currentEntriesCount
                headerViewModel.lastEntryNb = lastEntriesCount
                headerViewModel.totalEntryNb = entriesCount
            }
    }

    /**
     * Sets the row and persists a record whose id joins organizationId, code and currentDateDb.
     * Organization "7" and code "A1" give "7A1" followed by the date, so repeated saves for a row
     * and date share one id.
     */
    private fun ManagementToolsViewModel.saveModelValue(newValue: Boolean = this.lastValue) {
        this.currentValue = newValue
        val model = ManagementToolsValueModel("$organizationId${this.code}$currentDateDb", this.code, currentDateDb, newValue)
        // Links the record to its organization by id only, with a blank name.
        model.organization = OrganizationModel(organizationId, "")
        disposables.add(
            dbFlowService.saveManagementToolsValue(model)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction, SaveErrorLogger)
        )
    }

}

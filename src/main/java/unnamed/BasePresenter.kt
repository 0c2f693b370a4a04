/*
 * Runs a form screen whose layout depends on device orientation. initialize stores orientation,
 * locale, organization, the save flag and the starting date, shows loading, then hands the
 * subclass's loadFormModel Single to subscribeToForm. With a FormModel, buildIndicators derives a
 * newest-first month list and splits date selector, header, indicators and footer by orientation;
 * showIndicators then passes that split to the view. selectDate changes the header, selector and
 * cached date, then calls onDateChanged. Orientation must be portrait or landscape, or the footer,
 * refresh and build methods throw; saveModel writes in the background only when saving is enabled.
 */
package unnamed

import android.content.res.Configuration
import com.dordevia.socodevi.data.database.model.FormModel
import com.dordevia.socodevi.presentation.forms.viewmodel.DateSelectorViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.FooterViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.HeaderViewModel
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.formatCapitalizedMonth
import com.dordevia.socodevi.utils.asLocaleString
import com.dordevia.socodevi.utils.formatLocaleToDb
import com.dordevia.socodevi.utils.parseLocaleMonth
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DateFormatSymbols
import java.util.Locale

abstract class BasePresenter<V : FormView>(
    val dbFlowService: DatabaseRepository,
    private val cacheService: TextHolder
) : BaseFragmentPresenter<V>() {
    /**
     * Footer counts that updateFooter picks between by orientation.
     */
    private val portraitFooterCount = 2
    private var landscapeFooterCount = 0
    protected lateinit var headerViewModel: HeaderViewModel
    protected lateinit var dateSelectorViewModel: DateSelectorViewModel
    protected lateinit var footerViewModel: FooterViewModel
    /**
     * Holds a Configuration.ORIENTATION_* value; until initialize it is 0, which matches neither
     * branch, so the orientation-based methods throw.
     */
    private var orientation: Int = 0
    protected lateinit var locale: Locale
    protected lateinit var organizationId: String
    private var saveEnabled: Boolean = false
    /**
     * Display-format month; stays blank when initialize gets a blank date, until buildIndicators
     * fills it.
     */
    protected lateinit var currentDate: String
    /**
     * Database-format copy of currentDate, written by buildIndicators and selectDate.
     */
    protected lateinit var currentDateDb: String
    /**
     * Holds the second list of the last pair given to showIndicators: every item in portrait, only
     * the body indicators in landscape.
     */
    protected var indicators: List<IndicatorViewModel> = arrayListOf()
        private set

    fun initialize(
        orientation: Int,
        locale: Locale,
        organizationId: String,
        saveEnabled: Boolean,
        date: String
    ) {
        this.orientation = orientation
        this.organizationId = organizationId
        this.locale = locale
        this.saveEnabled = saveEnabled
        // A blank date is kept blank so buildIndicators later defaults it to the newest month.
        this.currentDate =
            if (date.isNotBlank()) {
                formatCapitalizedMonth(date, locale)
            } else {
                date
            }
        // Loading is hidden again by showIndicators or showError.
        this.view?.showLoading()
        // The fields are set before the load because buildIndicators and saveModel read them.
        subscribeToForm(this.loadFormModel())
    }

    abstract fun validateForm()

    abstract fun submitForm()

    abstract fun loadFormModel(): Single<FormModel>

    abstract fun subscribeToForm(form: Single<FormModel>)

    abstract fun onDateChanged()

    fun createHeader(lastDate: String, currentDate: String): IndicatorViewModel {
        headerViewModel = HeaderViewModel(lastDate, currentDate)
        return headerViewModel
    }

    fun createDateSelector(dateList: List<String>, currentDate: String): IndicatorViewModel {
        // The list is newest-first, so subList(0, lastIndex) drops the oldest month: three months
        // give the selector the two newest, and one month gives it an empty list.
        dateSelectorViewModel = DateSelectorViewModel(dateList.subList(0, dateList.lastIndex), currentDate)
        return dateSelectorViewModel
    }

    fun createFooter(dcCount: Int): IndicatorViewModel {
        footerViewModel = FooterViewModel(dcCount, saveEnabled)
        return footerViewModel
    }

    fun setFooterEnabled(enabled: Boolean) {
        // Before buildIndicators has run there is no footer model, so only the view refresh
        // happens.
        if(this::footerViewModel.isInitialized) {
            footerViewModel.isEnabled = enabled
        }
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> view?.refreshFooter()
            // In landscape the footer lives in the header list built by buildIndicators, so that
            // list is refreshed.
            Configuration.ORIENTATION_LANDSCAPE -> view?.refreshHeaderList()
            else -> throw IllegalArgumentException("Wrong orientation state")
        }
    }

    /*
     * Passes the footer count matching the current orientation to the view.
     */
    fun updateFooter() {
        val dcCount = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> portraitFooterCount
            Configuration.ORIENTATION_LANDSCAPE -> landscapeFooterCount
            else -> throw IllegalArgumentException("Wrong orientation state")
        }
        view?.updateFooter(dcCount)
    }

    /*
     * Asks the view to refresh the list used by the current orientation.
     */
    fun updateLoadingState() {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> view?.refreshList()
            Configuration.ORIENTATION_LANDSCAPE -> view?.refreshHeaderList()
            else -> throw IllegalArgumentException("Wrong orientation state")
        }
    }

    fun showError(throwable: Throwable) {
        this.view?.hideLoading()
        // Only a NetworkException's message reaches the user; any other error shows an empty
        // message.
        if (throwable is NetworkException) {
            view?.showError(throwable.message())
        } else {
            view?.showError("")
        }
    }

    open fun selectDate(date: String) {
        // Reselecting the shown date does nothing, so the entry number is not reset and
        // onDateChanged is not called.
        if (date != currentDate) {
            headerViewModel.currentEntryDate = date
            headerViewModel.currentEntryNb = 0
            dateSelectorViewModel.currentDate = date
            currentDate = date
            currentDateDb = formatLocaleToDb(date, locale)
            // The selected month is cached in database format.
            cacheService.value = currentDateDb
            // Called last so the subclass sees the updated currentDate and currentDateDb.
            onDateChanged()
        }
    }

    fun showIndicators(pair: Pair<List<IndicatorViewModel>, List<IndicatorViewModel>>) {
        indicators = pair.second
        view?.hideLoading()
        view?.showIndicators(pair)
    }

    /**
     * Building the list of dates for selection
     */
    fun buildDateList(
        lastOpenedMonth: Int?,
        lastOpenedYear: Int?,
        currentMonth: Int,
        currentYear: Int,
        locale: Locale
    ): List<String> {
        val allDates = arrayListOf<String>()

        // Both previous values are needed for a range; otherwise the list holds only the current
        // month.
        if (lastOpenedMonth != null && lastOpenedYear != null) {

            // Month numbers are expected as 1 to 12, indexing the zero-based DateFormatSymbols
            // month names.
            val startDate = DateFormatSymbols(locale).months[lastOpenedMonth - 1] + " " + lastOpenedYear
            val endDate = DateFormatSymbols(locale).months[currentMonth - 1] + " " + currentYear

            var month = parseLocaleMonth(startDate, locale)
            val endMonth = parseLocaleMonth(endDate, locale)

            // Adds each month strictly before the end; from month 11 of one year to month 1 of the
            // next this adds months 11 and 12, then the end month is appended below.
            while (month.isBefore(endMonth)) {
                allDates.add(month.asLocaleString(locale))
                month = month.plusMonths(1)
            }

            // Appends the end month, or only the start month when the start is not before the end.
            allDates.add(month.asLocaleString(locale))
            // Reversed so first() is the current month and last() the oldest.
            allDates.reverse()
            return allDates
        }
        else {
            val endDate = DateFormatSymbols(locale).months[currentMonth - 1] + " " + currentYear
            val endMonth = parseLocaleMonth(endDate, locale)
            allDates.add(endMonth.asLocaleString(locale))
            return allDates
        }
    }

    abstract fun createIndicators(formModel: FormModel, previousDate: String, currentDate: String): List<IndicatorViewModel>

    fun buildIndicators(formModel: FormModel): Pair<List<IndicatorViewModel>, List<IndicatorViewModel>> {
        val portraitIndicators = ArrayList<IndicatorViewModel>()
        val allDates = buildDateList(formModel.previousMonth, formModel.previousYear, formModel.month, formModel.year, locale)

        // The oldest month is passed as the previous date to the header and createIndicators.
        val lastDate = allDates.last()
        // A blank date falls back to the newest month; a date given to initialize is kept.
        if (currentDate.isBlank()) {
            currentDate = allDates.first()
        }
        currentDateDb = formatLocaleToDb(currentDate, locale)

        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                portraitIndicators.add(createDateSelector(allDates, currentDate))
                portraitIndicators.add(createHeader(lastDate, currentDate))
                portraitIndicators.addAll(createIndicators(formModel, lastDate, currentDate))
                portraitIndicators.add(createFooter(4))
                // Portrait puts every item in the second list and leaves the first empty.
                Pair(emptyList(), portraitIndicators)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                val headerIndicators = ArrayList<IndicatorViewModel>()
                headerIndicators.add(createDateSelector(allDates, currentDate))
                headerIndicators.add(createHeader(lastDate, currentDate))
                headerIndicators.add(createFooter(2))
                val indicatorsViewModels = createIndicators(formModel, lastDate, currentDate)
                // Landscape keeps selector, header and footer apart from the body indicators.
                Pair(headerIndicators, indicatorsViewModels)
            }
            else -> throw IllegalArgumentException("Invalid orientation")
        }
    }

    fun saveModel(formModel: FormModel, type: Int) {
        if (!saveEnabled) {
            return
        }
        // Saves on the computation scheduler and reports on the main thread; failures are only
        // logged, and the subscription is tracked in disposables.
        disposables.add(
            dbFlowService.saveForm(formModel, organizationId, type)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { AppLogger.debug("saveModel SUCCESS") },
                    { AppLogger.exception(it) }
                )
        )
    }
}

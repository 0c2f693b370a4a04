package unnamed

import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

/**
 * The view of a monthly form (BasePresenter): the first list of the pair is the header list, the
 * second the main list.
 */
interface FormView : MvpView {

    fun showLoading()

    fun hideLoading()

    fun showError(error: String)

    fun showIndicators(indicators: Pair<List<IndicatorViewModel>, List<IndicatorViewModel>>)

    fun refreshList()

    fun refreshHeaderList()

    fun refreshFooter()

    fun updateFooter(count: Int)
}

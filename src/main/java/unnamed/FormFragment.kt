package unnamed

import android.os.Bundle
import android.view.View
import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel
import com.dordevia.socodevi.utils.NetworkChecks
import java.util.Locale

/**
 * A monthly form's fragment (management tools, raw data): a [BaseMvpFragment] whose presenter is a
 * form presenter and whose list shows through [indicatorAdapter]. Once attached, the presenter is
 * started with the screen orientation and the "ORGANIZATION_ID" and "FORM_DATE" arguments; saving
 * and the footer actions are enabled while the device is online.
 */
abstract class FormFragment<V : FormView, P : BasePresenter<V>> : BaseMvpFragment<V, P>(), FormView,
    DateSelectorDelegate.DateListener, HeaderDelegate.HeaderActions, FooterDelegate.FooterActions {

    var indicatorAdapter: IndicatorAdapter? = null

    abstract fun showForm(form: List<IndicatorViewModel>)

    abstract fun showProgress()

    abstract fun hideProgress()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        presenter.initialize(
            resources.configuration.orientation,
            Locale.getDefault(),
            args.getString("ORGANIZATION_ID")!!,
            NetworkChecks.isNetworkConnected(requireContext()),
            args.getString("FORM_DATE") ?: ""
        )
    }

    override fun showLoading() = showProgress()

    override fun hideLoading() = hideProgress()

    override fun showIndicators(indicators: Pair<List<IndicatorViewModel>, List<IndicatorViewModel>>) =
        showForm(indicators.second)

    override fun refreshList() {
        indicatorAdapter?.notifyDataSetChanged()
    }

    override fun refreshHeaderList() {
        indicatorAdapter?.notifyDataSetChanged()
    }

    override fun refreshFooter() {
        indicatorAdapter?.let { it.notifyItemChanged(it.itemCount - 1) }
    }

    override fun updateFooter(count: Int) {
        indicatorAdapter?.notifyDataSetChanged()
    }

    override fun onDateSelected(date: String) = presenter.selectDate(date)

    override fun onValidateClicked() = presenter.validateForm()

    override fun onSubmitClicked() = presenter.submitForm()
}

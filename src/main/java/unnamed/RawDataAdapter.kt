/*
 * Adds five delegates to IndicatorAdapter's list at indexes 0 to 4, each wired to its listener.
 */
package unnamed

import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

class RawDataAdapter(
    rawDataViewModels: List<IndicatorViewModel>,
    actions: RawDataDelegate.Actions,
    dateListener: DateSelectorDelegate.DateListener,
    footerListener: FooterDelegate.FooterActions,
    headerListener: HeaderDelegate.HeaderActions
) : IndicatorAdapter(rawDataViewModels) {

    /**
     * Each add inserts at its index and shifts later items, so the final order is date selector,
     * header, category, raw data, footer.
     */
    init {
        delegates.add(0, DateSelectorDelegate(dateListener)) // 0
        delegates.add(1, HeaderDelegate(headerListener)) // 1
        delegates.add(2, CategoryAdapterDelegate())
        delegates.add(3, RawDataDelegate(actions))
        delegates.add(4, FooterDelegate(footerListener))
    }
}

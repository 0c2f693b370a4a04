package unnamed

import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

class IndicatorAdapter2(
    rawDataViewModels: List<IndicatorViewModel>,
    actions: IndicatorAdapter3.Actions,
    dateListener: DateItem.DateListener,
    footerListener: FooterDelegate.FooterActions,
    headerListener: HeaderDelegate.HeaderActions
) : IndicatorAdapter(rawDataViewModels) {

    /**
     * Each add at an index shifts existing delegates, so these five take positions 0 to 4, ahead
     * of any the parent added.
     */
    init {
        delegates.add(0, DateItem(dateListener)) // 0
        delegates.add(1, HeaderDelegate(headerListener)) // 1
        delegates.add(2, CategoryAdapterDelegate())
        delegates.add(3, IndicatorAdapter3(actions))
        delegates.add(4, FooterDelegate(footerListener))
    }
}

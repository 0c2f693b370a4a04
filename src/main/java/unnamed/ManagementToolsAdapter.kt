/*
 * Builds the indicator adapter for the management tools screen by putting five delegates into the
 * base class's delegate list, each wired to its own listener.
 */
package unnamed

import com.dordevia.socodevi.presentation.forms.viewmodel.IndicatorViewModel

/**
 * Adapter for the management tools indicators
 */
internal class ManagementToolsAdapter(
    managementToolsViewModels: List<IndicatorViewModel>,
    actions: ManagementToolsDelegate.Actions,
    dateListener: DateSelectorDelegate.DateListener,
    footerListener: FooterDelegate.FooterActions,
    headerListener: HeaderDelegate.HeaderActions
) : IndicatorAdapter(managementToolsViewModels) {
    // The delegates
    init {
        // Explicit indices fix the order as date selector, header, category, management tools and
        // footer; each index equals the list size at that step only if the list starts empty.
        delegates.add(0, DateSelectorDelegate(dateListener))
        delegates.add(1, HeaderDelegate(headerListener))
        delegates.add(2, CategoryAdapterDelegate())
        delegates.add(3, ManagementToolsDelegate(actions))
        delegates.add(4, FooterDelegate(footerListener))
    }

}

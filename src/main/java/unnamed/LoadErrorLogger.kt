/*
 * Logs failures from reloading the stored management tools values after a date change.
 */
package unnamed

import io.reactivex.functions.Consumer

internal object LoadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t,
            "An error occurred in getManagementToolsValuesForForm"
        )
    }

}

/*
 * Logs failures from persisting a single management tools value.
 */
package unnamed

import io.reactivex.functions.Consumer

internal object SaveErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t,
            "An error occurred in saveManagementToolsValueModelToDB"
        )
    }
}

/*
 * Logs a debug message when saving the organizations locally succeeds.
 */
package unnamed

import io.reactivex.functions.Action

object SaveSuccessAction : Action {

    override fun run() {
        AppLogger.debug("saveOrganizationsToLocalDB SUCCESS")
    }
}

/*
 * A reusable no-op completion callback for fire-and-forget saves.
 */
package unnamed

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() { }
}

/*
 * Keeps a set of OkHttp routes marked as failed. Every method synchronizes on the instance, and
 * adding a present route or removing an absent one changes nothing.
 */
package unnamed

import okhttp3.Route

class RouteBlacklist {
    private val failedRoutes: MutableSet<Route> = LinkedHashSet()

    @Synchronized
    fun removeFailedRoute(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized
    fun addFailedRoute(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized
    fun isRouteFailed(route: Route): Boolean {
        return failedRoutes.contains(route)
    }
}

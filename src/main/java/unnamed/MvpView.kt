package unnamed

/**
 * Marker for the views a [Presenter] drives: activities and fragments implement their screen's
 * view interface, which extends this one.
 */
interface MvpView

package unnamed

/**
 * A screen's presenter. The host (PresenterActivity, BaseMvpFragment) attaches itself as the view
 * when its view exists, calls start and pause with its own lifecycle, and detaches when its view
 * goes away.
 */
interface Presenter<V : MvpView> {

    fun attachView(view: V)

    fun detachView()

    fun start()

    fun pause()
}

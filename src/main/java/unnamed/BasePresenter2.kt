package unnamed

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter2<V: MvpView>: Presenter<V> {

    private val detachDisposables = CompositeDisposable()

    private val destroyDisposables = CompositeDisposable()

    private var view: V? = null

    /**
     * The view is cleared before the detach set is handled.
     */
    override fun detachView() {
        view = null
        if (!detachDisposables.isDisposed) detachDisposables.e()
    }

    override fun onStart() { }

    override fun attachView(view: V) {
        this.view = view
    }

    override fun destroy() {
        if (!destroyDisposables.isDisposed) destroyDisposables.e()
    }

    /**
     * Subscriptions added here belong to the detach set, not the destroy set.
     */
    fun getDisposables(): CompositeDisposable = detachDisposables

    fun getView(): V? = view
}

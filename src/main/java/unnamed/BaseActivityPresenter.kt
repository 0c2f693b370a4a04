/*
 * Holds the attached view and two CompositeDisposable containers; detachView nulls the view and
 * clears the detach container, pause clears the other, and both use clear so the containers stay
 * reusable afterwards.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivityPresenter<V: MvpView>: Presenter<V> {

    private val detachDisposables = CompositeDisposable()

    private val destroyDisposables = CompositeDisposable()

    var view: V? = null
        private set

    override fun detachView() {
        view = null
        if (!detachDisposables.isDisposed) detachDisposables.clear()
    }

    override fun start() { }

    override fun attachView(view: V) {
        this.view = view
    }

    override fun pause() {
        if (!destroyDisposables.isDisposed) destroyDisposables.clear()
    }

    val disposables: CompositeDisposable get() = detachDisposables
}

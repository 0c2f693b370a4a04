package unnamed;

import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the fragment presenters. The view is null while detached; subscriptions added to
 * getDisposables() are cleared when the view detaches, so a presenter whose fragment view is
 * recreated can subscribe again.
 */
public abstract class BaseFragmentPresenter<V extends MvpView> implements Presenter<V> {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
        disposables.clear();
    }

    @Override
    public void start() { }

    @Override
    public void pause() { }

    @Nullable
    public V getView() {
        return view;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }
}

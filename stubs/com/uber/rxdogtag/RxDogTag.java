// Stand-in for com.uber.rxdogtag.RxDogTag (Uber's RxDogTag 1.x for RxJava 2; no version is served by Maven
// Central here), with the one member the app calls, install(). An RxJava error that no subscriber handles
// reaches RxJavaPlugins.onError with a stack trace of RxJava's internals only; after install() such an
// error arrives wrapped in an exception whose stack trace is the place that subscribed.
package com.uber.rxdogtag;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.LambdaConsumerIntrospection;
import io.reactivex.plugins.RxJavaPlugins;

public final class RxDogTag {
    private RxDogTag() {
    }

    public static void install() {
        RxJavaPlugins.setOnObservableSubscribe((source, o) -> unhandled(o) ? new TaggedObserver<>(o) : o);
        RxJavaPlugins.setOnFlowableSubscribe((source, s) -> unhandled(s) ? new TaggedSubscriber<>(s) : s);
        RxJavaPlugins.setOnSingleSubscribe((source, o) -> unhandled(o) ? new TaggedSingleObserver<>(o) : o);
        RxJavaPlugins.setOnMaybeSubscribe((source, o) -> unhandled(o) ? new TaggedMaybeObserver<>(o) : o);
        RxJavaPlugins.setOnCompletableSubscribe((source, o) -> unhandled(o) ? new TaggedCompletableObserver(o) : o);
    }

    /** A subscriber made from lambdas without an error consumer: its errors go to RxJavaPlugins.onError. */
    private static boolean unhandled(Object observer) {
        return observer instanceof LambdaConsumerIntrospection
                && !((LambdaConsumerIntrospection) observer).hasCustomOnError();
    }

    /** Taken when the subscription is made: the frames of the caller, RxJava's and this class's left out. */
    private static Throwable subscribeSite() {
        List<StackTraceElement> frames = new ArrayList<>();
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().startsWith("io.reactivex.") && !frame.getClassName().startsWith("com.uber.rxdogtag.")) {
                frames.add(frame);
            }
        }
        Throwable site = new RuntimeException("Unhandled RxJava error of the subscription made at");
        site.setStackTrace(frames.toArray(new StackTraceElement[0]));
        return site;
    }

    private static Throwable tag(Throwable site, Throwable error) {
        // RxDogTag's tagged trace also carries marker lines naming the inferred subscribe point
        // and the originating callback; here the trace holds only the caller's frames.
        Throwable tagged = new RuntimeException(site.getMessage(), error);
        tagged.setStackTrace(site.getStackTrace());
        return tagged;
    }

    /**
     * RxDogTag also guards onNext, onSuccess and onComplete, so an exception thrown inside them is
     * reported with the subscribe point; these wrappers tag only errors passed to onError.
     */
    private static final class TaggedObserver<T> implements Observer<T> {
        private final Observer<T> delegate;
        private final Throwable site = subscribeSite();

        TaggedObserver(Observer<T> delegate) { this.delegate = delegate; }

        @Override public void onSubscribe(Disposable d) { delegate.onSubscribe(d); }
        @Override public void onNext(T t) { delegate.onNext(t); }
        @Override public void onError(Throwable e) { delegate.onError(tag(site, e)); }
        @Override public void onComplete() { delegate.onComplete(); }
    }

    private static final class TaggedSubscriber<T> implements Subscriber<T> {
        private final Subscriber<T> delegate;
        private final Throwable site = subscribeSite();

        TaggedSubscriber(Subscriber<T> delegate) { this.delegate = delegate; }

        @Override public void onSubscribe(Subscription s) { delegate.onSubscribe(s); }
        @Override public void onNext(T t) { delegate.onNext(t); }
        @Override public void onError(Throwable e) { delegate.onError(tag(site, e)); }
        @Override public void onComplete() { delegate.onComplete(); }
    }

    private static final class TaggedSingleObserver<T> implements SingleObserver<T> {
        private final SingleObserver<T> delegate;
        private final Throwable site = subscribeSite();

        TaggedSingleObserver(SingleObserver<T> delegate) { this.delegate = delegate; }

        @Override public void onSubscribe(Disposable d) { delegate.onSubscribe(d); }
        @Override public void onSuccess(T t) { delegate.onSuccess(t); }
        @Override public void onError(Throwable e) { delegate.onError(tag(site, e)); }
    }

    private static final class TaggedMaybeObserver<T> implements MaybeObserver<T> {
        private final MaybeObserver<T> delegate;
        private final Throwable site = subscribeSite();

        TaggedMaybeObserver(MaybeObserver<T> delegate) { this.delegate = delegate; }

        @Override public void onSubscribe(Disposable d) { delegate.onSubscribe(d); }
        @Override public void onSuccess(T t) { delegate.onSuccess(t); }
        @Override public void onError(Throwable e) { delegate.onError(tag(site, e)); }
        @Override public void onComplete() { delegate.onComplete(); }
    }

    private static final class TaggedCompletableObserver implements CompletableObserver {
        private final CompletableObserver delegate;
        private final Throwable site = subscribeSite();

        TaggedCompletableObserver(CompletableObserver delegate) { this.delegate = delegate; }

        @Override public void onSubscribe(Disposable d) { delegate.onSubscribe(d); }
        @Override public void onError(Throwable e) { delegate.onError(tag(site, e)); }
        @Override public void onComplete() { delegate.onComplete(); }
    }
}

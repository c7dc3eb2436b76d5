package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.Log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the UI thread for a context and hands the results back on the UI thread. Every
 * subscription is kept until onDestroy disposes of them.
 */
public class ContextHelper {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static final Scheduler uiScheduler = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            uiHandler.post(command);
        }
    });

    private final Context context;

    private CompositeDisposable disposables = new CompositeDisposable();

    public ContextHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Where background work runs.
     */
    public Scheduler getScheduler() {
        return Schedulers.io();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public <T> void subscribe(Single<T> single) {
        subscribe(single, value -> {
        });
    }

    /**
     * Runs the single in the background and gives its value to onSuccess on the UI thread.
     */
    public <T> void subscribe(Single<T> single, Consumer<? super T> onSuccess) {
        addDisposable(single.subscribeOn(getScheduler()).observeOn(uiScheduler)
                .subscribe(onSuccess, this::onError));
    }

    /**
     * Runs then on the UI thread once the completable has completed.
     */
    public void runAfter(Completable completable, Runnable then) {
        addDisposable(completable.subscribeOn(getScheduler()).observeOn(uiScheduler)
                .subscribe(then::run, this::onError));
    }

    public void runInBackground(Runnable work) {
        runAfter(Completable.fromRunnable(work), () -> {
        });
    }

    public void runOnUi(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            uiHandler.post(work);
        }
    }

    /**
     * A single that builds its source in the background when it is subscribed to.
     */
    public <T> Single<T> toObservable(Callable<? extends SingleSource<? extends T>> source) {
        return Single.<T>defer(source).subscribeOn(getScheduler());
    }

    public void onDestroy() {
        disposables.dispose();
    }

    /**
     * After onDestroy the helper can be used again.
     */
    protected void reset() {
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    private void onError(Throwable e) {
        Log.error(getClass().getSimpleName(), "background work failed", e);
    }
}

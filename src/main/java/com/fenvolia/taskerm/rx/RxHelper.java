package com.fenvolia.taskerm.rx;

import selvevio.yamus.autoplay.clone.Log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolia.taskerm.util.ThrowableHelpersKt;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Running work on a background thread or on the main thread. runInBackground and runOnUi start
 * the work at once; the Completable they return lets a caller wait for it or chain on it, without
 * running it again.
 */
public final class RxHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread: at once when already there, else posted to it.
     */
    public static final Scheduler MAIN_THREAD = Schedulers.from(command -> {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            MAIN.post(command);
        }
    });

    private RxHelper() {
    }

    private static Completable start(Completable work) {
        Completable started = work.cache();
        started.subscribe(() -> {
        }, e -> Log.error("RxHelper", "background work failed", e));
        return started;
    }

    public static Completable runInBackground(Function0<?> block) {
        return start(Completable.fromCallable(block::invoke).subscribeOn(Schedulers.io()));
    }

    public static Completable runInBackground(Runnable block) {
        return start(Completable.fromRunnable(block).subscribeOn(Schedulers.io()));
    }

    public static Completable runOnUi(Runnable block) {
        return start(Completable.fromRunnable(block).subscribeOn(MAIN_THREAD));
    }

    public static Completable runOnUi(Function0<?> block) {
        return start(Completable.fromCallable(block::invoke).subscribeOn(MAIN_THREAD));
    }

    /**
     * A Single that computes its value when subscribed to.
     */
    public static <T> Single<T> create(Function0<T> block) {
        return Single.fromCallable(block::invoke);
    }

    public static <T> Single<T> onBackgroundThread(Single<T> single) {
        return single.subscribeOn(Schedulers.io());
    }

    /**
     * Logs the error and shows its message in a toast.
     */
    public static void handleError(Context context, Throwable throwable) {
        Log.error("RxHelper", "error", throwable);
        ThrowableHelpersKt.showErrorToast(throwable, context);
    }

    public static <T> void subscribe(Single<T> single, Context context) {
        subscribe(single, context, null);
    }

    /**
     * Subscribes, handing the value to onSuccess when given and any error to handleError.
     */
    public static <T> void subscribe(Single<T> single, Context context, Function1<? super T, Unit> onSuccess) {
        single.subscribe(value -> {
            if (onSuccess != null) {
                onSuccess.invoke(value);
            }
        }, e -> handleError(context, e));
    }
}

/*
 * Publishes events to two kinds of listener: subscribers of getEvents, and objects passed to
 * register, whose public one-argument Subscribe methods are called reflectively for events of a
 * matching type. Each registration is a CompositeDisposable of per-method subscriptions plus an
 * action that drops its map entry once disposed. The map is guarded by the class lock.
 */
package com.fenvolia.taskerm.rx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus. Objects posted here reach every subscriber of the events stream and each
 * registered object's Subscribe method that takes their type, on the main thread.
 */
public final class RxEventBus {
    /**
     * A PublishSubject replays nothing, so a listener sees only events posted after it subscribed.
     * toSerialized lets post be called from several threads at once.
     */
    private static final Subject<Object> EVENTS = PublishSubject.create().toSerialized();
    private static final Map<Object, CompositeDisposable> REGISTERED = new HashMap<>();

    private RxEventBus() {
    }

    public static void post(Object event) {
        EVENTS.onNext(event);
    }

    public static Observable<Object> getEvents() {
        return EVENTS;
    }

    /**
     * Delivers events to target's Subscribe methods until unregister; the returned disposable
     * ends it too.
     */
    public static synchronized Disposable register(final Object target) {
        // Dropping any earlier registration first keeps a target registered twice from getting
        // each event twice.
        unregister(target);
        CompositeDisposable subscriptions = new CompositeDisposable();
        for (final Method method : target.getClass().getMethods()) {
            if (method.getAnnotation(Subscribe.class) == null || method.getParameterTypes().length != 1) {
                continue;
            }
            // ofType also passes subclasses of the parameter type, so one event can reach several
            // methods. observeOn runs them on the main thread, inline when the event is posted
            // from it.
            subscriptions.add(EVENTS.ofType(method.getParameterTypes()[0])
                    .observeOn(RxHelper.MAIN_THREAD)
                    .subscribe(event -> deliver(method, target, event)));
        }
        subscriptions.add(Disposables.fromAction(() -> forget(target, subscriptions)));
        REGISTERED.put(target, subscriptions);
        return subscriptions;
    }

    private static synchronized void forget(Object target, CompositeDisposable subscriptions) {
        // Only a matching registration is removed, so disposing a stale disposable leaves a newer
        // registration of the same target in place.
        if (REGISTERED.get(target) == subscriptions) {
            REGISTERED.remove(target);
        }
    }

    public static synchronized void unregister(Object target) {
        CompositeDisposable subscriptions = REGISTERED.remove(target);
        if (subscriptions != null) {
            subscriptions.dispose();
        }
    }

    private static void deliver(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The exception is wrapped in an unchecked one because the subscribe lambda can't
            // throw checked exceptions.
            throw new IllegalStateException("Can't deliver " + event + " to " + method, e);
        }
    }
}

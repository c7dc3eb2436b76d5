/*
 * Keeps one logcat subscription per profile and fires the logcat-entry event with each matching
 * line. onStart goes to handleStart, which reuses a live listener for the profile id and updates
 * it in place, or else creates a new listener. onStop disposes and removes that profile's entry,
 * and onServiceStop disposes every entry. Each LogCatListener owns an Rx subscription to
 * Logcat.addListenerRaw filtered by a LogCatFilter, and it sends each line it receives to the
 * event as an OutputLogCatEntry addressed to its profile id.
 */
package com.fenvolia.taskerm.event.system;

import selvevio.yamus.autoplay.clone.Log;
import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.Profile;
import selvevio.yamus.autoplay.clone.ProfileContext;
import selvevio.yamus.autoplay.clone.RegexUtil;
import selvevio.yamus.autoplay.clone.TaskerEvent;


import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventMonitorBase;
import com.fenvolia.taskerm.logs.Logcat;
import com.fenvolia.taskerm.rx.RxHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LogCatMonitor extends EventMonitorBase {
    /**
     * Maps a profile id to its listener, with at most one entry per profile. A disposed entry is
     * replaced on the next start for that profile.
     */
    private final HashMap<Integer, LogCatListener> runningListeners;
    private final LogCatEvent event;

    public LogCatMonitor(LogCatEvent event) {
        super("LogCat", event);
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
        this.runningListeners = new HashMap<>();
    }

    @Override
    public boolean onStart(MonitorService service, Profile profile, ProfileContext state, Object input) {
        // The casts are unchecked, so a state that is not a TaskerEvent or an input that is not a
        // LogCatInput throws before handleStart runs.
        return handleStart(service, profile, (TaskerEvent) state, (LogCatInput) input);
    }

    @Override
    public void onStop(MonitorService service, Profile profile, ProfileContext state, Object input) {
        handleStop(service, profile, (TaskerEvent) state, (LogCatInput) input);
    }

    /**
     * Disposes every listener that is still live, skipping those already disposed, then empties
     * the map so later starts build new listeners.
     */
    private final void stopAll() {
        Iterator<Map.Entry<Integer, LogCatListener>> iterator = this.runningListeners.entrySet().iterator();

        while (iterator.hasNext()) {
            LogCatListener listener = iterator.next().getValue();
            if (listener.isDisposed()) {
                continue;
            }
            listener.dispose();
        }

        // Clearing once after the loop avoids changing the map while it is being walked.
        this.runningListeners.clear();
    }

    @Override
    protected void onServiceStop(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        this.stopAll();
    }

    protected boolean handleStart(
            MonitorService service,
            Profile profile,
            TaskerEvent state,
            LogCatInput input
    ) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Reusing a live listener keeps its existing subscription, changing only its service,
        // profile, input and filter settings.
        LogCatListener listener = this.runningListeners.get(profile.getId());
        if (listener != null && !listener.isDisposed()) {
            listener.update(service, profile, input);
        } else {
            // A disposed listener left in the map is overwritten by a new one with its own
            // subscription.
            this.runningListeners.put(profile.getId(), new LogCatListener(this.event, service, profile, input));
        }

        // Always reports success; nothing in this start path returns false.
        return true;
    }

    private final void stopListener(int id) {
        LogCatListener listener = this.runningListeners.get(id);
        if (listener != null) {
            listener.dispose();
        }

        // Removing an id that has no entry leaves the map unchanged, so stopping an unknown
        // profile does nothing.
        this.runningListeners.remove(Integer.valueOf(id));
    }

    protected void handleStop(MonitorService service, Profile profile, TaskerEvent state, LogCatInput input) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Only the profile id is used here, while state and input are null-checked but not
        // otherwise read.
        this.stopListener(profile.getId());
    }

    @Override
    public boolean isRunnable(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // The monitor reports itself runnable for any service.
        return true;
    }


    /**
     * A line matches when the base matcher accepts it; if not, RegexUtil.matches on the filter
     * text gives a second chance.
     */
    static final class LogCatFilter extends Logcat.LogcatFilterBase {
        @Override
        public boolean matches(String log) {
            Intrinsics.checkParameterIsNotNull(log, "log");
            // With neither a component nor a filter set, nothing matches
            return ((getComponent() == null || getComponent().length() == 0) && (getFilter() == null || getFilter().length() == 0)) ? false : (super.matches(log) ? true : RegexUtil.matches(getFilter(), log));
        }

        public LogCatFilter(
                String component,
                String filter,
                Boolean grepForFilter
        ) {
            // The callback given to the base writes each line it receives to the debug log under
            // the LogCatEntry tag, and LogcatFilterBase decides when it is called.
            super(component, filter, grepForFilter, new Function1() {
                @Override
                public Object invoke(Object logLine) {
                    String log = (String) logLine;
                    Intrinsics.checkParameterIsNotNull(log, "log");
                    Log.debug("LogCatEntry", log);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Holds one profile's subscription. Service, profile and input are mutable so update can
     * retarget a live listener, while the filter object is kept and edited in place.
     */
    private static final class LogCatListener {
        private final Disposable subscription;
        private MonitorService service;
        private Profile profile;
        private LogCatInput input;
        private final LogCatFilter filter;
        private final LogCatEvent event;

        public LogCatListener(
                LogCatEvent event,
                MonitorService service,
                Profile profile,
                LogCatInput input
        ) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            Intrinsics.checkParameterIsNotNull(service, "service");
            Intrinsics.checkParameterIsNotNull(profile, "profile");
            Intrinsics.checkParameterIsNotNull(input, "input");
            this.event = event;
            this.service = service;
            this.profile = profile;
            this.input = input;
            // The filter is built once and never replaced, because the subscription below holds
            // this exact object.
            this.filter = new LogCatFilter(this.input.getComponent(), this.input.getFilter(), this.input.getGrepForFilter());
            // Subscribing inside the constructor starts delivery at once, so a listener is active
            // as soon as it exists.
            Disposable disposable = Logcat.Companion.addListenerRaw(this.filter).subscribe(new Consumer() {
                @Override
                public void accept(Object o) {
                    onLog((String) o);
                }

                public final void onLog(String it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // Service, input and profile are read through the getters when each line
                    // arrives, so values set by update apply to later lines.
                    LogCatListener.this.sendOutput(LogCatListener.this.getService(), LogCatListener.this.getInput(), new OutputLogCatEntry(it), LogCatListener.this.getProfile().getId());
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) {
                    onError((Throwable) o);
                }

                public final void onError(Throwable it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    // Stream errors go to RxHelper.handleError with the current service instead of
                    // being rethrown.
                    RxHelper.handleError(LogCatListener.this.getService(), it);
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(disposable, "Logcat.addListenerRaw(li\u2026r(service, it)\n        })");
            this.subscription = disposable;
        }

        public final MonitorService getService() {
            return this.service;
        }

        public final Profile getProfile() {
            return this.profile;
        }

        public final LogCatInput getInput() {
            return this.input;
        }

        public final boolean isDisposed() {
            // Reflects the Rx subscription state, which handleStart uses to choose between update
            // and replacement.
            return this.subscription.isDisposed();
        }

        public final void dispose() {
            this.subscription.dispose();
        }

        public final void update(
                MonitorService service,
                Profile profile,
                LogCatInput input
        ) {
            Intrinsics.checkParameterIsNotNull(service, "service");
            Intrinsics.checkParameterIsNotNull(profile, "profile");
            Intrinsics.checkParameterIsNotNull(input, "input");
            this.service = service;
            this.profile = profile;
            this.input = input;
            // The settings change on the same filter the subscription uses, so the new component,
            // filter and grep flag take effect without resubscribing.
            this.filter.setComponent(input.getComponent());
            this.filter.setFilter(input.getFilter());
            this.filter.setGrepForFilter(input.getGrepForFilter());
        }

        public final void sendOutput(
                MonitorService service,
                LogCatInput input,
                OutputLogCatEntry output,
                int profileId
        ) {
            Intrinsics.checkParameterIsNotNull(service, "receiver$0");
            Intrinsics.checkParameterIsNotNull(input, "input");
            Intrinsics.checkParameterIsNotNull(output, "output");
            // The profile id is passed so the trigger targets this listener's profile, using the
            // listener's current input.
            EventBase.trigger$default(this.event, service, service, input, output, Integer.valueOf(profileId), null, 32, null);
        }
    }
}

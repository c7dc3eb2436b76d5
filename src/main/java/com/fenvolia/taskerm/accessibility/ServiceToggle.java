/*
 * Turns this app's accessibility service on or off by rewriting the secure settings list of
 * enabled services. enable and disable both go through toggle, which runs on the io scheduler.
 * toggle edits the colon-separated list, writes it back, then polls the subclass's isEnabled until
 * it reports the wanted state or the wait runs out. The State it emits tells the caller whether
 * the settings were written at all, so a caller that switched the service on can switch it off
 * again afterwards.
 */
package com.fenvolia.taskerm.accessibility;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Switches the app's accessibility service on or off through the secure settings (which needs the
 * WRITE_SECURE_SETTINGS permission; without it the Single errors). The State tells whether this
 * toggle changed anything, so a caller can put it back.
 */
public abstract class ServiceToggle {
    /**
     * Upper bound on how long toggle polls isEnabled after writing the settings; it polls every
     * 100 ms.
     */
    private static final long WAIT_MS = 3000;
    private final Context context;
    private final Class<? extends Service> serviceClass;

    public ServiceToggle(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Supplied by the subclass; toggle calls it once before writing to skip needless writes and
     * repeatedly afterwards to wait for the change.
     */
    public abstract Boolean isEnabled();

    public final Single<State> enable() {
        return toggle(true);
    }

    public final Single<State> disable() {
        return toggle(false);
    }

    private Single<State> toggle(boolean on) {
        return Single.fromCallable(() -> {
            // Already in the wanted state: nothing is written and State(false) tells the caller
            // there is nothing to undo.
            if (isEnabled() == on) return new State(false);
            String component = new ComponentName(this.context, this.serviceClass).flattenToString();
            String current = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            StringBuilder services = new StringBuilder();
            if (current != null) {
                // Rebuilds the list without empty entries or any existing copy of this component,
                // so enabling never adds a duplicate. Example: "a/.X::b/.Y" with component b/.Y
                // becomes "a/.X", and enabling then makes it "a/.X:b/.Y".
                for (String service : current.split(":")) {
                    if (service.length() == 0 || service.equals(component)) continue;
                    if (services.length() > 0) services.append(':');
                    services.append(service);
                }
            }
            if (on) services.append(services.length() > 0 ? ":" : "").append(component);
            Settings.Secure.putString(this.context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services.toString());
            // The master accessibility switch is only set when turning on; turning off leaves it
            // as it is.
            if (on) Settings.Secure.putInt(this.context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            // The poll stops on the first isEnabled that matches or when the time is up, and
            // State(true) is returned in both cases.
            long end = System.currentTimeMillis() + WAIT_MS;
            while (isEnabled() != on && System.currentTimeMillis() < end) Thread.sleep(100);
            return new State(true);
        }).subscribeOn(Schedulers.io());
    }

    public static final class State {
        private final boolean toggled;

        public State(boolean toggled) {
            this.toggled = toggled;
        }

        // Bit 1 of mask: not toggled.
        public State(boolean toggled, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) == 0 && toggled);
        }

        public final boolean wasToggled() {
            return this.toggled;
        }
    }
}

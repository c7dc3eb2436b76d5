package com.fenvolia.taskerm.helper;

import selvevio.yamus.autoplay.clone.MonitorService;

import android.os.Handler;
import android.os.Looper;

import com.fenvolia.taskerm.event.EventWithBundle;

/**
 * Hands events that happen outside the monitor service (receivers, activities, the accessibility
 * service) to the running monitor service, on the main thread. With no service running, no event
 * is wanted.
 */
public final class EventDispatcher {
    public static final Companion Companion = new Companion();

    private EventDispatcher() {
    }

    public static final class Companion {
        private volatile MonitorService service;
        private final Handler handler = new Handler(Looper.getMainLooper());

        private Companion() {
        }

        /**
         * The service registers itself when it starts and passes null when it ends.
         */
        public final void setService(MonitorService service) {
            this.service = service;
        }

        public final boolean isEventConfigured(int code) {
            MonitorService running = this.service;
            return running != null && running.isEventConfigured(code);
        }

        public final void dispatch(EventWithBundle event) {
            this.handler.post(() -> {
                MonitorService running = this.service;
                if (running != null) {
                    running.handleEvent(-1, event.getEvent(), event.getBundle());
                }
            });
        }
    }
}

package com.fenvolia.taskerm.event.sensor;

import selvevio.yamus.autoplay.clone.MonitorService;

import b.f.b.k;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventHelperBase;

public final class SignificantMotionMonitor extends EventHelperBase<SignificantMotionInput> {
    private final SignificantMotionEvent event;

    public SignificantMotionMonitor(SignificantMotionEvent event) {
        super("SignificantMotion", event);
        k.b(event, "event");
        this.event = event;
    }

    @Override
    protected void onMonitorEvent(MonitorService service, Object output) {
        k.b(service, "receiver$0");
        // The trigger carries a fresh default input rather than a profile's input, so every
        // significant motion is reported the same way.
        EventBase.trigger$default(event, service, service, new SignificantMotionInput(), output, null, null, 48, null);
    }

    @Override
    protected int getPriority() {
        return 25;
    }
}

/*
 * Turns fingerprint gesture monitoring on and off by setting the accessibility service's enabled
 * flag. The monitor accepts every trigger and does no extra work once triggered. The typed
 * overloads cast the framework's generic state and input, so they expect a TaskerEvent and a
 * FingerprintGestureInput.
 */
package com.fenvolia.taskerm.event.hardware;

import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.MyAccessibilityService;
import selvevio.yamus.autoplay.clone.Profile;
import selvevio.yamus.autoplay.clone.ProfileContext;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import com.fenvolia.taskerm.event.EventMonitorBase;

public final class FingerprintGestureMonitor extends EventMonitorBase {

    /**
     * The owning event, kept separately from the reference passed to the superclass.
     */
    private final FingerprintGestureEvent event;

    public FingerprintGestureMonitor(FingerprintGestureEvent event) {
        super("FingerprintGesture", event);
        this.event = event;
    }

    @Override
    public boolean shouldTrigger(MonitorService service, Profile profile, ProfileContext state, Object input) {
        return shouldTrigger(service, profile, (TaskerEvent) state, (FingerprintGestureInput) input);
    }

    @Override
    public void onTriggered(MonitorService service, Profile profile, ProfileContext state, Object input) {
        onTriggered(service, profile, (TaskerEvent) state, (FingerprintGestureInput) input);
    }

    /**
     * Always returns true, so this monitor never filters anything out itself.
     */
    protected boolean shouldTrigger(MonitorService service, Profile profile, TaskerEvent state, FingerprintGestureInput input) {
        return true;
    }

    protected void onTriggered(MonitorService service, Profile profile, TaskerEvent state, FingerprintGestureInput input) {
        // nothing to do when triggered
    }

    @Override
    public boolean startMonitor(MonitorService service) {
        MyAccessibilityService.setEnabled(true);
        return true;
    }

    @Override
    protected void stopMonitor(MonitorService service) {
        MyAccessibilityService.setEnabled(false);
    }
}

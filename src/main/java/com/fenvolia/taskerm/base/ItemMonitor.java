package com.fenvolia.taskerm.base;

import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.Profile;
import selvevio.yamus.autoplay.clone.ProfileContext;

/**
 * Watches the source of one item type while the monitor service runs. The service starts it once
 * when the first enabled profile uses the item (startMonitor), tells it about each such profile
 * (onStart/onStop), asks it before running a profile (shouldTrigger/onTriggered) and stops it when
 * no profile needs it any more or the service ends. Monitors with a higher priority start first.
 */
public abstract class ItemMonitor<TInput, TEvent> implements Comparable<ItemMonitor<?, ?>> {
    private final String name;
    private final ItemBase<?, ?, ?, ?, ?, ?> item;

    public ItemMonitor(String name, ItemBase<?, ?, ?, ?, ?, ?> item) {
        this.name = name;
        this.item = item;
    }

    public final String getName() {
        return this.name;
    }

    public final ItemBase<?, ?, ?, ?, ?, ?> getItem() {
        return this.item;
    }

    /**
     * False when the source could not be started.
     */
    public boolean startMonitor(MonitorService service) {
        return true;
    }

    protected void stopMonitor(MonitorService service) {
    }

    /**
     * Stops the source and lets go of everything it kept for the service.
     */
    public final void stop(MonitorService service) {
        stopMonitor(service);
        onServiceStop(service);
    }

    protected void onServiceStop(MonitorService service) {
    }

    /**
     * False when this monitor cannot work in the given service.
     */
    public boolean isRunnable(MonitorService service) {
        return true;
    }

    /**
     * A profile that uses the item became enabled; false when it could not be watched.
     */
    public boolean onStart(MonitorService service, Profile profile, ProfileContext state, Object input) {
        return true;
    }

    public void onStop(MonitorService service, Profile profile, ProfileContext state, Object input) {
    }

    public boolean shouldTrigger(MonitorService service, Profile profile, ProfileContext state, Object input) {
        return true;
    }

    public void onTriggered(MonitorService service, Profile profile, ProfileContext state, Object input) {
    }

    /**
     * Something the source reported while running.
     */
    protected void onMonitorEvent(MonitorService service, Object output) {
    }

    protected int getPriority() {
        return 0;
    }

    @Override
    public final int compareTo(ItemMonitor<?, ?> other) {
        return Integer.compare(other.getPriority(), getPriority());
    }
}

/*
 * Watches the wake-up significant-motion trigger sensor while the monitor service runs and fires
 * the event each time the sensor triggers. startMonitor stores the manager, sensor and listener in
 * fields, and stopMonitor uses those same fields to cancel the request. Every trigger fires the
 * event with a fresh SignificantMotionInput and no output.
 */
package com.fenvolia.taskerm.event.sensor;

import selvevio.yamus.autoplay.clone.MonitorService;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventHelperBase;

public final class SignificantMotionMonitor extends EventHelperBase<SignificantMotionInput> {
    private final SignificantMotionEvent event;
    private SensorManager manager;
    private Sensor sensor;
    private TriggerEventListener listener;

    public SignificantMotionMonitor(SignificantMotionEvent event) {
        super("SignificantMotion", event);
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
    }

    /**
     * Requests the wake-up significant-motion trigger sensor; it fires once, so each firing
     * requests it again.
     */
    @Override
    public boolean startMonitor(final MonitorService service) {
        final SensorManager manager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        final Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION, true);
        if (sensor == null) {
            // Returns before any field is set, so a later stopMonitor finds listener null and does
            // nothing.
            return false;
        }
        this.manager = manager;
        this.sensor = sensor;
        this.listener = new TriggerEventListener() {
            @Override
            public void onTrigger(TriggerEvent triggerEvent) {
                onMonitorEvent(service, null);
                // The listener re-requests itself using the manager and sensor locals captured
                // here, not the fields, because a trigger sensor is disarmed after it fires.
                manager.requestTriggerSensor(this, sensor);
            }
        };
        return manager.requestTriggerSensor(this.listener, sensor);
    }

    @Override
    protected void stopMonitor(MonitorService service) {
        // The listener is cleared after cancelling, so repeated stops, or a stop after a failed
        // start, do nothing.
        if (this.listener != null) {
            this.manager.cancelTriggerSensor(this.listener, this.sensor);
            this.listener = null;
        }
    }

    @Override
    protected void onMonitorEvent(MonitorService service, Object output) {
        Intrinsics.checkParameterIsNotNull(service, "receiver$0");
        // Every firing builds a new default input. Output is null for each trigger because
        // onTrigger passes null.
        EventBase.trigger$default(event, service, service, new SignificantMotionInput(), output, null, null, 48, null);
    }

    @Override
    protected int getPriority() {
        return 25;
    }
}

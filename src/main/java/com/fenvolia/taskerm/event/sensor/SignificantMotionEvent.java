/*
 * Defines the significant-motion event: a fixed EventSpec with no argument slots, a default input,
 * an editor and a trigger helper. It also holds one SignificantMotionMonitor, which every call to
 * getMonitorFactory returns. The monitor is created through Kotlin's lazy delegate on the first
 * getMonitor call, and its initializer captures this event so the monitor can fire it. Trigger
 * helpers and editors, unlike the monitor, are new objects on every call.
 */
package com.fenvolia.taskerm.event.sensor;

import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.base.ItemMonitor;

public final class SignificantMotionEvent extends EventBase {
    static final KProperty[] $$delegatedProperties;
    static {
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SignificantMotionEvent.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/event/sensor/SignificantMotionMonitor;"))};
    }

    // Lazily creates the monitor on first access
    private final Lazy monitor$delegate;

    public SignificantMotionEvent() {
        // The spec ends after the boolean flags with no argument descriptors, so the event takes
        // no configuration from the user.
        super(new EventSpec(2083, R.string.en_significant_motion, 50, "significant_motion", null, null, false, false));
        // This Lambda subclass's invoke is called once by lazy and builds the monitor bound to the
        // enclosing event instance.
        final class MonitorInitializer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createMonitor();
            }

            public final SignificantMotionMonitor createMonitor() {
                return new SignificantMotionMonitor(SignificantMotionEvent.this);
            }

            MonitorInitializer() {
                // The arity of 0 matches Function0, which is what LazyKt.lazy expects.
                super(0);
            }
        }
        // Kotlin's lazy() defaults to synchronized initialization, so concurrent first calls still
        // produce a single monitor.
        monitor$delegate = LazyKt.lazy((Function0) new MonitorInitializer());
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return (ActionEditResult) createEdit((EventEdit) edit);
    }

    @Override
    public ItemMonitor getMonitorFactory() {
        // Exposes the shared lazily built monitor, so every caller gets the same instance.
        return getMonitor();
    }

    @Override
    public Object createDefaultInput() {
        return newInput();
    }

    public SignificantMotionMonitor getMonitor() {
        Lazy delegate = this.monitor$delegate;
        KProperty property = $$delegatedProperties[0];
        // After the first call this returns the same cached monitor, and the initializer never
        // runs again.
        return (SignificantMotionMonitor) delegate.getValue();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Unlike getMonitorFactory, this returns a new trigger helper on every call.
        return newTrigger();
    }

    public SignificantMotionTriggerHelper newTrigger() {
        return new SignificantMotionTriggerHelper(this);
    }

    public SignificantMotionInput newInput() {
        return new SignificantMotionInput();
    }

    public SignificantMotionEventEdit createEdit(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new SignificantMotionEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return 5211;
    }
}

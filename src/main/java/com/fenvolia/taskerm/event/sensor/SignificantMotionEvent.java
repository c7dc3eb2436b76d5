package com.fenvolia.taskerm.event.sensor;

import selvevio.yamus.autoplay.clone.EventDefinition;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import b.f.b.k;
import b.f.b.l;
import b.f.b.v;
import b.f.b.x;
import b.i.g;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.monitor.MonitorFactory;

/**
 * One monitor is created lazily and shared through getMonitorFactory. Trigger helpers, by
 * contrast, are built anew on each request.
 */
public final class SignificantMotionEvent extends EventBase {
    static final g[] $$delegatedProperties;
    static {
        $$delegatedProperties = new g[]{(g) x.a(new v(x.a(SignificantMotionEvent.class), "monitor", "getMonitor()Lcom/exampledev/taskerm/event/sensor/EventMonitorSignificantMotion;"))};
    }

    // Lazily creates the monitor on first access
    private final b.d_2 monitor$delegate;

    public SignificantMotionEvent() {
        super(new EventDefinition(2083, R.string.en_significant_motion, 50, "significant_motion", null, null, false, false));
        // Captures the enclosing event so that the monitor created later reports to this instance.
        final class MonitorInitializer extends l implements b.f.a.a_2 {
            @Override
            public Object invoke() {
                return createMonitor();
            }

            public final SignificantMotionMonitor createMonitor() {
                return new SignificantMotionMonitor(SignificantMotionEvent.this);
            }

            MonitorInitializer() {
                super(0);
            }
        }
        monitor$delegate = b.e_2.a((b.f.a.a_2) new MonitorInitializer());
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return (ActionEditResult) createEdit((EventEdit) edit);
    }

    @Override
    public MonitorFactory getMonitorFactory() {
        // Returns the same lazily built monitor on every call.
        return (MonitorFactory) getMonitor();
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public SignificantMotionMonitor getMonitor() {
        b.d_2 delegate = this.monitor$delegate;
        g property = $$delegatedProperties[0];
        return (SignificantMotionMonitor) delegate.b();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Unlike getMonitorFactory, this returns a new EventMonitorSignificantMotion on every
        // call.
        return (EventTriggerHelper) newMonitor();
    }

    public EventMonitorSignificantMotion newMonitor() {
        return new EventMonitorSignificantMotion(this);
    }

    public SignificantMotionInput newInput() {
        return new SignificantMotionInput();
    }

    public SignificantMotionEventEdit createEdit(EventEdit hasArgsEdit) {
        k.b(hasArgsEdit, "hasArgsEdit");
        return new SignificantMotionEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getCode() {
        return 5211;
    }
}

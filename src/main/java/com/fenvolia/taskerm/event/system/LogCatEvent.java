package com.fenvolia.taskerm.event.system;

import selvevio.yamus.autoplay.clone.EventDefinition;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

import b.f.b.k;
import b.f.b.l;
import b.f.b.v;
import b.f.b.x;
import b.i.g;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventTriggerHelper;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.level.EventLevel;
import com.fenvolia.taskerm.monitor.MonitorFactory;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Fires on logcat lines. Its arguments are a component, a filter text and a grep-for-filter flag.
 * It needs the logcat permissions and runs at EventLevel.Level15.
 */
public final class LogCatEvent extends EventBase {
    static final g[] $$delegatedProperties;

    static {
        $$delegatedProperties = new g[]{(g) x.a(new v(x.a(LogCatEvent.class), "monitor", "getMonitor()Lcom/exampledev/taskerm/event/system/EventMonitorLogCat;"))};
    }

    // Lazily creates the monitor on first access
    private final b.d_2 monitor$delegate;

    public LogCatEvent() {
        super(new EventDefinition(2085, R.string.en_logcat_entry, 90, "logcat_entry", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_component, "t:1", 1, 1, R.string.word_filter, "t:8:?", 1, 3, R.string.pl_grep_for_filter, "", 0));
        final class MonitorInitializer extends l implements b.f.a.a_2 {
            @Override
            public Object invoke() {
                return createMonitor();
            }

            public final LogCatMonitor createMonitor() {
                return new LogCatMonitor(LogCatEvent.this);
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
        return (MonitorFactory) getMonitor();
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        return getPermissions(context, (LogCatInput) input);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Returns a new EventMonitorLogCat on each call. This is separate from the shared
        // LogCatMonitor returned by getMonitor.
        return newMonitor();
    }

    /**
     * The shared monitor, created once, keeps one listener per profile.
     */
    public LogCatMonitor getMonitor() {
        b.d_2 delegate = this.monitor$delegate;
        g property = $$delegatedProperties[0];
        return (LogCatMonitor) delegate.b();
    }

    public EventMonitorLogCat newMonitor() {
        return new EventMonitorLogCat(this);
    }

    public LogCatInput newInput() {
        return new LogCatInput(null, null, null, null, 15, null);
    }

    public LogCatEventEdit createEdit(EventEdit hasArgsEdit) {
        k.b(hasArgsEdit, "hasArgsEdit");
        return new LogCatEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getCode() {
        return Integer.valueOf(5214);
    }

    /**
     * Only the context is used, so every input gets the same permission list.
     */
    public String[] getPermissions(Context context, LogCatInput input) {
        k.b(context, "context");
        return PermissionArgs.Companion.getLogcatPermissions();
    }

    @Override
    public EventLevel getLevel() {
        return EventLevel.Level15;
    }

    @Override
    public Boolean getSpecialValue(int index, String key, String value) {
        // Every index, key and value is reported as special.
        return true;
    }

    @Override
    public Integer getPriority() {
        return 24;
    }

}

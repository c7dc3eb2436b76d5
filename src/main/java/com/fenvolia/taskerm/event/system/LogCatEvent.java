/*
 * Defines the logcat-entry event: its spec, default input, editor, trigger helper, permission
 * list, level and priority. A single LogCatMonitor holds the per-profile logcat listeners and is
 * shared by every caller of getMonitorFactory. It is created through Kotlin's lazy delegate on the
 * first getMonitor call. The generic hooks cast their arguments to this event's own types and
 * delegate to typed methods in this class.
 */
package com.fenvolia.taskerm.event.system;

import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;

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
import com.fenvolia.taskerm.level.Level;
import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.util.PermissionArgs;

/**
 * Fires on logcat lines. Its arguments are a component, a filter text and a grep-for-filter flag.
 * It needs the logcat permissions and runs at Level.Level15.
 */
public final class LogCatEvent extends EventBase {
    static final KProperty[] $$delegatedProperties;

    static {
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogCatEvent.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/event/system/LogCatMonitor;"))};
    }

    // Lazily creates the monitor on first access
    private final Lazy monitor$delegate;

    public LogCatEvent() {
        // The argument labels come from R.string.pl_component, word_filter and pl_grep_for_filter,
        // and the descriptor strings are passed to EventSpec unchanged.
        super(new EventSpec(2085, R.string.en_logcat_entry, 90, "logcat_entry", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_component, "t:1", 1, 1, R.string.word_filter, "t:8:?", 1, 3, R.string.pl_grep_for_filter, "", 0));
        final class MonitorInitializer extends Lambda implements Function0 {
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
        // Kotlin's lazy() defaults to synchronized initialization, so a single LogCatMonitor is
        // created even under concurrent first access.
        monitor$delegate = LazyKt.lazy((Function0) new MonitorInitializer());
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return (ActionEditResult) createEdit((EventEdit) edit);
    }

    @Override
    public ItemMonitor getMonitorFactory() {
        // Returns the same LogCatMonitor each time, so its running-listener map is shared by every
        // profile that uses this event.
        return getMonitor();
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        // The cast is unchecked, but getPermissions never reads the input, so its value does not
        // change the result.
        return getPermissions(context, (LogCatInput) input);
    }

    @Override
    public Object createDefaultInput() {
        return newInput();
    }

    @Override
    public EventTriggerHelper getTriggerHelper() {
        // Returns a new trigger helper on each call. This is separate from the shared
        // LogCatMonitor returned by getMonitor.
        return newTrigger();
    }

    public LogCatMonitor getMonitor() {
        Lazy delegate = this.monitor$delegate;
        KProperty property = $$delegatedProperties[0];
        // After the first call this returns the cached monitor without running the initializer
        // again.
        return (LogCatMonitor) delegate.getValue();
    }

    public LogCatTriggerHelper newTrigger() {
        return new LogCatTriggerHelper(this);
    }

    public LogCatInput newInput() {
        return new LogCatInput(null, null, null, null, 15, null);
    }

    public LogCatEventEdit createEdit(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new LogCatEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(5214);
    }

    public String[] getPermissions(Context context, LogCatInput input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The input is ignored, so the permission list depends only on PermissionArgs.
        return PermissionArgs.Companion.getLogcatPermissions();
    }

    @Override
    public Level getLevel() {
        return Level.Level15;
    }

    @Override
    public Boolean getSpecialValue(int index, String key, String value) {
        // Returns true for every index, key and value, and none of the arguments are inspected.
        return true;
    }

    @Override
    public Integer getPriority() {
        // A fixed value that does not depend on any input.
        return 24;
    }

}

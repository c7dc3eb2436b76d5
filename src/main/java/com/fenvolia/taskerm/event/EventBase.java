package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.ArgsHolder;
import selvevio.yamus.autoplay.clone.EventCodes;
import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.SpecBase;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.content.Context;

import com.fenvolia.taskerm.base.ItemBase;
import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.inputoutput.extras.ExtraValues;
import com.fenvolia.taskerm.level.Level;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for an event type: turns its typed input into a TaskerEvent, triggers it, and decides
 * whether a configured event matches one that occurred.
 */
public abstract class EventBase<TInput, THelperEdit extends EventEditHelper<TInput>, THelperTrigger extends EventTriggerHelper<TInput>, TMonitor extends ItemMonitor<TInput, TaskerEvent>> extends ItemBase<TInput, THelperEdit, EventEdit, TaskerEvent, EventSpec, TMonitor> {
    public abstract THelperTrigger getTriggerHelper();

    /**
     * The input must be non-null; specialValue, num and extraValues may be null and go unchanged
     * to the trigger helper.
     */
    public final void trigger(Context context, MonitorService monitorService, TInput input, Object specialValue, Integer num, ExtraValues extraValues) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        EventTriggerHelper eventTriggerHelper = (EventTriggerHelper) getTriggerHelper();
        eventTriggerHelper.triggerEvent(context, monitorService, input, specialValue, extraValues, num);
    }

    // Fills in the default arguments whose bits are set in mask, then triggers.
    public static void trigger$default(EventBase eventBase, Context context, MonitorService monitorService, Object input, Object specialValue, Integer num, ExtraValues extraValues, int mask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trigger");
        }
        if ((mask & 8) != 0) {
            specialValue = null;
        }
        if ((mask & 16) != 0) {
            num = (Integer) null;
        }
        if ((mask & 32) != 0) {
            extraValues = (ExtraValues) null;
        }
        eventBase.trigger(context, monitorService, input, specialValue, num, extraValues);
    }

    /**
     * The default never matches, so an event type that does not override this will never match a
     * configured event.
     */
    protected boolean matchesInputs(TInput configured, TInput occurred) {
        Intrinsics.checkParameterIsNotNull(configured, "configured");
        Intrinsics.checkParameterIsNotNull(occurred, "occurred");
        return false;
    }

    /**
     * Null means this event type gives no answer for the special value.
     */
    public Boolean getSpecialValue(int specialValue, String configValue, String argValue) {
        return null;
    }

    public boolean isAlwaysRunning() {
        return false;
    }

    @Override
    public Level getLevel() {
        return Level.Level1;
    }

    /**
     * Both events are converted to inputs with the same context before comparing, so the order of
     * the arguments decides which one counts as configured.
     */
    public final boolean isMatch(Context context, TaskerEvent configuredEvent, TaskerEvent occurredEvent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(configuredEvent, "configuredEvent");
        Intrinsics.checkParameterIsNotNull(occurredEvent, "occurredEvent");
        return matchesInputs(toInput((ArgsHolder) configuredEvent, context), toInput((ArgsHolder) occurredEvent, context));
    }

    @Override
    protected String getEventName() {
        return EventCodes.getName(getCode());
    }

    public EventBase(EventSpec spec) {
        super((SpecBase) spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}

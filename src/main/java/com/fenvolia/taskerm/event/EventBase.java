/*
 * Base for event definitions: it matches a configured TaskerEvent against an occurred one and
 * fires events through the subclass's trigger helper. isMatch turns both events into typed inputs
 * with toInput and decides with matchesInputs, which asks getSpecialValue first for each field
 * before using its own comparisons. trigger passes the input to the helper from getTriggerHelper,
 * whose triggerEvent builds the TaskerEvent and delivers it. Subclasses supply the trigger helper
 * and may override getSpecialValue, matchesInputs, the level and isAlwaysRunning.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.EventEdit;
import selvevio.yamus.autoplay.clone.EventSpec;
import selvevio.yamus.autoplay.clone.EventSpecs;
import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.RegexUtil;
import selvevio.yamus.autoplay.clone.SpecBase;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.content.Context;

import com.fenvolia.taskerm.base.ItemBase;
import com.fenvolia.taskerm.base.ItemMonitor;
import com.fenvolia.taskerm.inputoutput.InputField;
import com.fenvolia.taskerm.inputoutput.extras.ExtraValues;
import com.fenvolia.taskerm.level.Level;
import com.fenvolia.taskerm.util.AnnotatedProperty;
import com.fenvolia.taskerm.util.ClassUtil;

import java.lang.reflect.InvocationTargetException;

import kotlin.jvm.internal.Intrinsics;

public abstract class EventBase<TInput, THelperEdit extends EventEditHelper<TInput>, THelperTrigger extends EventTriggerHelper<TInput>, TMonitor extends ItemMonitor<TInput, TaskerEvent>> extends ItemBase<TInput, THelperEdit, EventEdit, TaskerEvent, EventSpec, TMonitor> {
    public abstract THelperTrigger getTriggerHelper();

    public final void trigger(Context context, MonitorService monitorService, TInput input, Object specialValue, Integer num, ExtraValues extraValues) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        EventTriggerHelper eventTriggerHelper = (EventTriggerHelper) getTriggerHelper();
        // num is given as the last argument of triggerEvent, so the two methods order their
        // parameters differently; there it becomes the number handed to the monitor service, or -1
        // when null.
        eventTriggerHelper.triggerEvent(context, monitorService, input, specialValue, extraValues, num);
    }

    // Fills in the default arguments whose bits are set in mask, then triggers.
    public static void trigger$default(EventBase eventBase, Context context, MonitorService monitorService, Object input, Object specialValue, Integer num, ExtraValues extraValues, int mask, Object superCall) {
        // A non-null superCall is rejected before any argument is touched.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trigger");
        }
        // Only bits 8, 16 and 32 are read, so context, monitorService and input are always used as
        // passed. Example: mask 48 keeps specialValue but nulls num and extraValues.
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
     * Every text, number and flag set in the configured input must agree with the occurred one:
     * getSpecialValue decides first; texts match as patterns (RegexUtil), a checked flag needs the
     * flag to be set, numbers must be equal. Unset values match anything.
     */
    protected boolean matchesInputs(TInput configured, TInput occurred) {
        Intrinsics.checkParameterIsNotNull(configured, "configured");
        Intrinsics.checkParameterIsNotNull(occurred, "occurred");
        for (AnnotatedProperty property : ClassUtil.getAnnotatedProperties(configured.getClass(), InputField.class)) {
            Object want;
            Object got;
            try {
                // Both inputs are read through getters found on the configured input's class, so
                // the occurred input must have the same getters.
                want = property.getGetter().invoke(configured);
                got = property.getGetter().invoke(occurred);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Can't read input " + property.getGetter().getName(), e);
            }
            // Null, false and values other than String, Boolean, Integer or enum never restrict
            // the match. An unchecked flag is ignored, but an Integer 0 must still equal the
            // occurred value.
            if (want == null || Boolean.FALSE.equals(want) || !(want instanceof String || want instanceof Boolean || want instanceof Integer || want instanceof Enum)) {
                continue;
            }
            // The annotation index names the field, and both values go in as strings, so a true
            // flag arrives as "true" and an enum as its name.
            Boolean special = getSpecialValue(((InputField) property.getAnnotation()).index(), String.valueOf(want), got == null ? null : String.valueOf(got));
            if (special != null) {
                if (!special) {
                    return false;
                }
            } else if (want instanceof String) {
                // The configured text is the pattern and the occurred text is the subject; a null
                // occurred value fails at once.
                if (got == null || !RegexUtil.matches((String) want, String.valueOf(got))) {
                    return false;
                }
            } else if (!want.equals(got)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-null result overrides the comparison for that field: true accepts the field, false
     * rejects the whole match. The null returned here lets the default comparison run.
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

    public final boolean isMatch(Context context, TaskerEvent configuredEvent, TaskerEvent occurredEvent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(configuredEvent, "configuredEvent");
        Intrinsics.checkParameterIsNotNull(occurredEvent, "occurredEvent");
        return matchesInputs(toInput(configuredEvent, context), toInput(occurredEvent, context));
    }

    @Override
    protected String getEventName() {
        // The name is looked up in EventSpecs by this event's code.
        return EventSpecs.getEventNameByCode(getCode());
    }

    public EventBase(EventSpec spec) {
        super((SpecBase) spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}

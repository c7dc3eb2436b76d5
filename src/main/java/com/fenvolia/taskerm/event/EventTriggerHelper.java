/*
 * Turns a typed event input into a TaskerEvent and delivers it, either to a given MonitorService
 * or to EventDispatcher. toEvent creates the event with the code of the EventBase given at
 * construction, then copies each InputField property into the argument at that annotation's index.
 * triggerEvent builds the extras bundle and hands on the event only when its code is reported as
 * configured.
 */
package com.fenvolia.taskerm.event;

import selvevio.yamus.autoplay.clone.MonitorService;
import selvevio.yamus.autoplay.clone.TaskerEvent;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.EventDispatcher;
import com.fenvolia.taskerm.inputoutput.InputField;
import com.fenvolia.taskerm.inputoutput.extras.ExtraValues;
import com.fenvolia.taskerm.util.AnnotatedProperty;
import com.fenvolia.taskerm.util.BoundProperty;
import com.fenvolia.taskerm.util.ClassUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class EventTriggerHelper<TInput> {
    private final EventBase<TInput, ?, ?, ?> eventBase;

    public final TaskerEvent toEvent(TInput input) {
        try {
            Intrinsics.checkParameterIsNotNull(input, "receiver$0");
            TaskerEvent event = new TaskerEvent(eventBase.getSpec().getCode());
            // Properties come from the input's runtime class; fields without InputField are not
            // copied.
            Iterable properties = (Iterable) ClassUtil.getAnnotatedProperties(input.getClass(), InputField.class);
            // The list is presized to the property count when properties is a collection, and to
            // 10 otherwise.
            Collection boundProperties = (Collection) new ArrayList<>(CollectionsKt.collectionSizeOrDefault(properties, 10));

            for (AnnotatedProperty property : (Iterable<AnnotatedProperty>) properties) {
                boundProperties.add(new BoundProperty<>(input, property));
            }

            Iterable boundList = (List) boundProperties;

            for (BoundProperty boundProperty : (List<BoundProperty>) boundList) {
                Object value = boundProperty.getGetter().invoke(input);
                // Enum inputs are stored by their ordinal
                if (value != null && value.getClass().isEnum()) {
                    // Example: the third constant of an enum is written as setArg(index, 2).
                    value = Integer.valueOf(((Enum) value).ordinal());
                }
                int id = ((InputField) boundProperty.getAnnotation()).index();
                // Only String, Boolean and Integer values are written; a null value or any other
                // type leaves that argument as the new TaskerEvent had it.
                if (value instanceof String) {
                    event.setArg(id, (String) value);
                } else {
                    if (value instanceof Boolean) {
                        event.setArg(id, ((Boolean) value).booleanValue());
                    } else {
                        if (value instanceof Integer) {
                            event.setArg(id, ((Integer) value).intValue());
                        }
                    }
                }
            }

            return event;
        } catch (Throwable thrown) {
            // Any failure, including a checked exception from a reflective getter, is rethrown
            // unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final void triggerEvent(Context context, MonitorService monitorService, TInput input, Object specialValue, ExtraValues extraValues, Integer sdkVersion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        TaskerEvent event = toEvent(input);
        int id = event.getCode();
        // When no service is given, EventDispatcher's companion answers instead. If the code is
        // not configured, nothing further happens and no bundle is built.
        boolean foundConfigured = monitorService != null ? monitorService.isEventConfigured(id) : EventDispatcher.Companion.isEventConfigured(id);
        if (foundConfigured) {
            // The bundle carries specialValue and extraValues; mask 24 leaves the two trailing
            // arguments to their defaults.
            Bundle extraBundle = ExtraValues.Companion.toBundle$default(ExtraValues.Companion, context, specialValue, extraValues, null, null, 24, null);
            if (monitorService == null) {
                EventDispatcher.Companion.dispatch(new EventWithBundle(event, extraBundle));
            } else {
                // A null sdkVersion is sent as -1.
                monitorService.handleEvent(sdkVersion != null ? sdkVersion.intValue() : -1, event, extraBundle);
            }

        }
    }

    public Boolean getExtraValue(int index, int specialInt) {
        return null;
    }

    public EventTriggerHelper(EventBase<TInput, ?, ?, ?> eventBase) {
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
        this.eventBase = eventBase;
    }

    // Rethrows checked exceptions from reflective calls without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the caught object be thrown as it is. The method never returns,
        // and the RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}

package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.ActionSpecs;
import selvevio.yamus.autoplay.clone.EventSpecs;
import selvevio.yamus.autoplay.clone.StateSpecs;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The kinds of configurable items, each with the function that names an item by its code.
 */
public enum ItemType {
    Event(EventNameGetter.INSTANCE),
    State(StateNameGetter.INSTANCE),
    Action(ActionNameGetter.INSTANCE);

    private final Function1<Integer, String> nameGetter;

    ItemType(Function1 nameGetter) {
        this.nameGetter = nameGetter;
    }

    public final Function1<Integer, String> getNameGetter() {
        return this.nameGetter;
    }

    /**
     * Stateless shared function that turns an event code into its name via
     * EventSpecs.getEventNameByCode.
     */
    static final class EventNameGetter extends Lambda implements Function1 {
        public static final EventNameGetter INSTANCE = new EventNameGetter();

        EventNameGetter() {
            super(1);
        }

        public final String getEventName(int it) {
            String eventNameByCode = EventSpecs.getEventNameByCode(it);
            Intrinsics.checkExpressionValueIsNotNull(eventNameByCode, "EventSpecs.getEventNameByCode(it)");
            return eventNameByCode;
        }

        @Override
        public Object invoke(Object o) {
            return getEventName(((Number) o).intValue());
        }
    }

    /**
     * Stateless shared function that turns a state code into its name via
     * StateSpecs.getStateNameByCode.
     */
    static final class StateNameGetter extends Lambda implements Function1 {
        public static final StateNameGetter INSTANCE = new StateNameGetter();

        StateNameGetter() {
            super(1);
        }

        public final String getStateName(int it) {
            String stateNameByCode = StateSpecs.getStateNameByCode(it);
            Intrinsics.checkExpressionValueIsNotNull(stateNameByCode, "StateSpecs.getStateNameByCode(it)");
            return stateNameByCode;
        }

        @Override
        public Object invoke(Object o) {
            return getStateName(((Number) o).intValue());
        }
    }

    /**
     * Stateless shared function that turns an action code into its label via ActionSpecs.getLabel.
     */
    static final class ActionNameGetter extends Lambda implements Function1 {
        public static final ActionNameGetter INSTANCE = new ActionNameGetter();

        ActionNameGetter() {
            super(1);
        }

        public final String getActionName(int it) {
            String label = ActionSpecs.getLabel(it);
            Intrinsics.checkExpressionValueIsNotNull(label, "ActionSpecs.getActionNameByCode(it)");
            return label;
        }

        @Override
        public Object invoke(Object o) {
            return getActionName(((Number) o).intValue());
        }
    }
}

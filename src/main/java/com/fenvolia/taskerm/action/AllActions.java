/*
 * Registry of ActionBase instances that exposes the inherited code lookups under action-specific
 * names. Construction starts the base registry with an empty array, then adds each given action in
 * argument order. getAllActions caches the base's list on its first call.
 */
package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionSpec;

import com.fenvolia.taskerm.configurable.ConfigurableRegistry;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * A collection of actions that provides a nice way to query them via lookup functions
 *
 * Allows querying by code
 */
public final class AllActions extends ConfigurableRegistry<ActionBase<?, ?, ?>, Action, ActionSpec> {
    private final Lazy allActionsLazy = LazyKt.lazy(new Function0<List<ActionBase<?, ?, ?>>>() {
        @Override
        public List<ActionBase<?, ?, ?>> invoke() {
            return getAllConfigurables();
        }
    });

    /**
     * Delegates to the private constructor so the superclass starts empty, then registers the
     * actions one by one through add.
     */
    public AllActions(ActionBase<?, ?, ?>... actions) {
        this();
        for (ActionBase<?, ?, ?> actionBase : actions) {
            add(actionBase);
        }
    }

    private AllActions() {
        super(new ActionBase[0]);
    }

    public final boolean hasActionCode(int code) {
        return hasCode(code);
    }

    public final ActionBase<?, ?, ?> getActionByCode(int code) {
        return getByCode(code);
    }

    public final List<ActionSpec> getActionSpecs() {
        return getSpecs();
    }

    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AllActions.class), "allActions", "getAllActions()Ljava/util/List;"))};

    /**
     * Every call after the first returns the same list reference, because the lazy value is
     * computed once from getAllConfigurables.
     */
    public final List<ActionBase<?, ?, ?>> getAllActions() {
        Lazy lazy = this.allActionsLazy;
        KProperty kProperty = delegatedProperties[0];
        return (List) lazy.getValue();
    }
}

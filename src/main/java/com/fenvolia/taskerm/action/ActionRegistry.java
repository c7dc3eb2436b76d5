/*
 * Process-wide access point to the set of all actions and to the action tags. Each is created
 * lazily by its factory on first access and then reused. addMatchingTagNames lets a text search
 * expand into the labels of every action under matching tags.
 */
package com.fenvolia.taskerm.action;

import selvevio.yamus.autoplay.clone.ActionSpecs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Common repository for all tasker actions.
 */
public final class ActionRegistry {
    private static final Lazy allActionsLazy = LazyKt.lazy(AllActionsFactory.INSTANCE);

    private static final Lazy actionTagsLazy = LazyKt.lazy(ActionTagsFactory.INSTANCE);

    /**
     * Lowercases the query once, then, for each tag that matches, appends the labels of all its
     * codes in the tag's order. Nothing is removed or deduplicated, so overlapping tags add a
     * label twice: two matching tags that both hold code 245 add its label two times.
     */
    public static final void addMatchingTagNames(String match, List<String> list) {
        String lowerCase = match.toLowerCase();
        for (ActionTag actionTag : getActionTags()) {
            if (actionTag.matches(lowerCase)) {
                int[] codes = actionTag.getCodes();
                Collection<String> labels = new ArrayList<>(codes.length);
                for (int code : codes) {
                    labels.add(ActionSpecs.getLabel(code));
                }
                list.addAll(labels);
            }
        }
    }

    private static final ActionTag[] getActionTags() {
        Lazy lazy = actionTagsLazy;
        KProperty kProperty = delegatedProperties[1];
        return (ActionTag[]) lazy.getValue();
    }

    public static final AllActions getAllActions() {
        Lazy lazy = allActionsLazy;
        KProperty kProperty = delegatedProperties[0];
        return (AllActions) lazy.getValue();
    }

    static final KProperty[] delegatedProperties = {Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(ActionRegistry.class, "app_marketNoTrialRelease"), "allActions", "getAllActions()Lcom/fenvolia/taskerm/action/AllActions;")), Reflection.property0(new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(ActionRegistry.class, "app_marketNoTrialRelease"), "actionTags", "getActionTags()[Lcom/fenvolia/taskerm/action/ActionTag;"))};
}

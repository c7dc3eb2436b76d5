/*
 * A zero-argument Kotlin function object that builds a new AccessibilityServiceToggle for the
 * ExecuteService captured at construction; LockScreenExecute hands it to LazyKt.lazy, so the
 * toggle is created only when it is first read.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.ExecuteService;

import com.fenvolia.taskerm.accessibility.AccessibilityServiceToggle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccessibilityTogglerFactory extends Lambda<AccessibilityServiceToggle> implements Function0<AccessibilityServiceToggle> {
    final ExecuteService $service;

    AccessibilityTogglerFactory(ExecuteService executeService) {
        super(0);
        this.$service = executeService;
    }

    @Override
    public final AccessibilityServiceToggle invoke() {
        return new AccessibilityServiceToggle(this.$service);
    }
}

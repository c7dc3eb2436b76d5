/*
 * Stateless one-argument function, shared through INSTANCE, that turns a boxed event code into its
 * name from EventSpecs. invoke unboxes any Number to int first, and the not-null check throws
 * rather than return null.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.EventSpecs;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemType$1 extends Lambda implements Function1 {
    public static final ItemType$1 INSTANCE = new ItemType$1();

    ItemType$1() {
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

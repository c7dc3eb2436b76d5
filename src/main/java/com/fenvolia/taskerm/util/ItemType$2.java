/*
 * Stateless one-argument function, shared through INSTANCE, that turns a boxed state code into its
 * name from StateSpecs. invoke unboxes any Number to int first, and the not-null check throws
 * rather than return null.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.StateSpecs;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemType$2 extends Lambda implements Function1 {
    public static final ItemType$2 INSTANCE = new ItemType$2();

    ItemType$2() {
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

/*
 * Stateless one-argument function, shared through INSTANCE, that turns a boxed action code into
 * its label from ActionSpecs.getLabel. invoke unboxes any Number to int first, and the not-null
 * check throws rather than return null.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.ActionSpecs;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ItemType$3 extends Lambda implements Function1 {
    public static final ItemType$3 INSTANCE = new ItemType$3();

    ItemType$3() {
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

package com.fenvolia.taskerm.util;

import kotlin.jvm.functions.Function1;

/**
 * The kinds of configurable items, each with the function that names an item by its code.
 */
public enum ItemType {
    Event(ItemType$1.INSTANCE),
    State(ItemType$2.INSTANCE),
    Action(ItemType$3.INSTANCE);

    private final Function1<Integer, String> nameGetter;

    ItemType(Function1 nameGetter) {
        this.nameGetter = nameGetter;
    }

    public final Function1<Integer, String> getNameGetter() {
        return this.nameGetter;
    }
}

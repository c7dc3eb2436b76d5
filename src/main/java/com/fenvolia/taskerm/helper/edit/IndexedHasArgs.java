/*
 * Pairs an argument index with the object whose arguments it refers to. ActionEditHelper.chooseFor
 * reads only the index, to handle that argument's selection.
 */
package com.fenvolia.taskerm.helper.edit;

import selvevio.yamus.autoplay.clone.HasArgs;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedHasArgs<THasArgs extends HasArgs> {
    private final int index;
    private final THasArgs hasArgs;

    public final int getIndex() {
        return this.index;
    }

    public IndexedHasArgs(int i, THasArgs thasargs) {
        Intrinsics.checkParameterIsNotNull(thasargs, "hasArgs");
        this.index = i;
        this.hasArgs = thasargs;
    }
}

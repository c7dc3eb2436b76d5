/*
 * Represents a state item for ItemBase under the "state" kind, keeping the code
 * StateSpecs.getSpecCode maps from the given code for getSpecCode.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.StateSpecs;

import android.content.Context;

public final class StateItem extends ItemBase {
    private final int stateCode;

    @Override
    public Integer getSpecCode() {
        return this.stateCode;
    }

    public StateItem(Context context, int code, ItemVersions versions) {
        super(context, code, versions, "state");
        this.stateCode = StateSpecs.getSpecCode(code);
    }
}

/*
 * Represents an action item for ItemBase under the "action" kind, storing the code
 * ActionSpecs.getSpecCode derives from the given code, which getSpecCode returns.
 */
package com.fenvolia.taskerm.util;

import selvevio.yamus.autoplay.clone.ActionSpecs;

import android.content.Context;

public final class ActionItem extends ItemBase {
    private final Integer actionCode;

    @Override
    public Integer getSpecCode() {
        return this.actionCode;
    }

    public ActionItem(Context context, int code, ItemVersions versions) {
        super(context, code, versions, "action");
        this.actionCode = ActionSpecs.getSpecCode(code);
    }
}

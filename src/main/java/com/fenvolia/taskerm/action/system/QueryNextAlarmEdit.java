package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;

/**
 * Editor with no custom pickers; all of its behaviour comes from ConfigurableActionHelper.
 */
public final class QueryNextAlarmEdit extends ConfigurableActionHelper<QueryNextAlarmInput> {

    public QueryNextAlarmEdit(ActionEdit actionEdit, ActionBase<QueryNextAlarmInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}

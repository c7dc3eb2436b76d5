/*
 * Editor helper for QueryNextAlarmInput that keeps the base editing behaviour and only declares
 * output variables.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;

public final class QueryNextAlarmEdit extends ConfigurableActionHelper<QueryNextAlarmInput> {

    public QueryNextAlarmEdit(ActionEdit actionEdit, ActionBase<QueryNextAlarmInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public void addOutputs(Context context, QueryNextAlarmInput input, OutputVariables outputs) {
        // Outputs come from OutputQueryNextAlarm, the same type the runner returns, and do not
        // depend on the input.
        OutputsHelper.addFromClass(outputs, context, OutputQueryNextAlarm.class);
    }
}

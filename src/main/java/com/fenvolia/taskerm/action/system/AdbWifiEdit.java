/*
 * Editor helper for AdbWifiInput that keeps ConfigurableActionHelper's editing and only declares
 * the output variables.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.ActionEdit;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ConfigurableActionHelper;
import com.fenvolia.taskerm.inputoutput.OutputVariables;
import com.fenvolia.taskerm.inputoutput.OutputsHelper;

public final class AdbWifiEdit extends ConfigurableActionHelper<AdbWifiInput> {

    public AdbWifiEdit(ActionEdit actionEdit, ActionBase<AdbWifiInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public void addOutputs(Context context, AdbWifiInput input, OutputVariables outputs) {
        // Outputs are taken from OutputAdbWifi alone, so the input has no effect on them.
        OutputsHelper.addFromClass(outputs, context, OutputAdbWifi.class);
    }
}

/*
 * Declares the action that sets the mobile network type: its spec, default input, runner, editor,
 * source list and required permissions. The framework-facing overrides take loosely typed
 * arguments and forward them to the typed methods below with casts. The objects passed in must
 * therefore really be Action, ActionEdit and SetMobileNetworkTypeInput. Only arg 0 has a source
 * list.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.jvm.internal.Intrinsics;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class SetMobileNetworkTypeAction extends ActionBase {
    public SetMobileNetworkTypeAction() {
        // The spec holds the action's id and name string, plus descriptions of its two args, read
        // from pl_type and pl_sim_card.
        super(new ActionSpec(363, R.string.an_set_mobile_network_type, 80, 4, "set_mobile_network_type", 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_sim_card, "simc:1:?", 0, 0));
    }

    @Override
    public Task createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        // The runner is cast to Task, so SetMobileNetworkTypeRunner must be a Task or this call
        // throws.
        return (Task) createRunnerWithVars(executeService, action, bundle);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        // The HasArgsEdit must be an ActionEdit, and the editor an ActionEditResult, or the casts
        // throw.
        return (ActionEditResult) createEditor((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getSources(Resources resources, int i, HasArgs input) {
        return getSourcesArrayId(resources, i, (Action) input);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object input) {
        // The result does not depend on the input: every call returns the
        // PermissionArgs.NetworkTypes names.
        return getSourceOptions(context, (SetMobileNetworkTypeInput) input);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(5222);
    }

    public SetMobileNetworkTypeInput createInput() {
        return new SetMobileNetworkTypeInput(null, null, 3, null);
    }

    public SetMobileNetworkTypeRunner createRunnerWithVars(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        // The runner receives this action object along with the service, the action and the task
        // variables.
        return new SetMobileNetworkTypeRunner(service, action, taskVars, this);
    }

    public SetMobileNetworkTypeEditHelper createEditor(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new SetMobileNetworkTypeEditHelper(actionEdit, this);
    }

    public Integer getSourcesArrayId(Resources res, int argNo, Action action) {
        Intrinsics.checkParameterIsNotNull(res, "res");
        // Example: argNo 0 yields the mobile_network_type_sources array; argNo 1 yields null, so
        // that arg has no source list.
        if (argNo != 0) {
            return null;
        }
        return Integer.valueOf(R.array.mobile_network_type_sources);
    }

    public String[] getSourceOptions(Context context, SetMobileNetworkTypeInput input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.NetworkTypes.getNames();
    }
}

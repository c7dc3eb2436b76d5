/*
 * Wires the load-last-app action into the framework: createExecution builds a LoadLastAppHelper
 * that runs it, createEditHelper builds a LoadLastAppEdit for the editor, and createDefaultInput
 * supplies a fresh LoadLastAppInput. The untyped overrides cast their arguments and delegate to
 * the typed methods below, so a caller passing an edit that is not an ActionEdit, or an input of
 * another type, gets a ClassCastException.
 */
package com.fenvolia.taskerm.action.launch;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class LoadLastAppAction extends ActionBase {
    private final int actionCode = 5216;

    public LoadLastAppAction() {
        super(new ActionSpec(22, R.string.an_load_last_app, 15, 0, "load_last_app"));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The cast holds because createHelper returns a LoadLastAppHelper, which extends Task.
        return (Task) createHelper(service, action, taskVars);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit edit) {
        return (ActionEditResult) createHelperEdit((ActionEdit) edit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object obj) {
        // A null input passes the cast, and getPermissions ignores the input anyway.
        return getPermissions(context, (LoadLastAppInput) obj);
    }

    @Override
    public Object createDefaultInput() {
        return createEdit();
    }

    public String[] getPermissions(Context context, LoadLastAppInput input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionArgs.Companion.forLoadLastAppAction();
    }

    /**
     * A new helper is built on every call and bound to this action; any null argument throws
     * before construction.
     */
    public LoadLastAppHelper createHelper(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        return new LoadLastAppHelper(service, action, taskVars, (ActionBase) this);
    }

    public LoadLastAppEdit createHelperEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new LoadLastAppEdit(actionEdit, (ActionBase) this);
    }

    /**
     * Each call returns a new input object, so default inputs are never shared between actions.
     */
    public LoadLastAppInput createEdit() {
        return new LoadLastAppInput();
    }

    @Override
    public Integer getActionCode() {
        return actionCode;
    }
}

/*
 * Runs the ask-permissions action. If the input's permissions are already granted, it succeeds at
 * once; otherwise it starts the request activity for them and waits for that activity's result.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.PermissionArgs;

import java.util.Arrays;

public final class AskPermissionsRunner extends Task<AskPermissionsInput> {

    public AskPermissionsRunner(ExecuteService executeService, Action action, Bundle bundle, ActionBase<AskPermissionsInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public ActionResult execute(AskPermissionsInput input) {
        // Must be non-null, since its length is read before any check.
        String[] permissions = input.getPermissions();
        // PermissionArgs gets a copy of the array, so it cannot change the input's own array.
        if (new PermissionArgs((Context) getService(), 0, (String[]) Arrays.copyOf(permissions, permissions.length)).isGranted()) {
            return new ImportSuccess();
        }
        // blockingGet holds this thread until the request activity's Single emits, and that value
        // becomes the action's result.
        Object result = new GenericActionActivityRequestMissingPermissions(permissions).run((Context) getService()).blockingGet();
        return (ActionResult) result;
    }
}

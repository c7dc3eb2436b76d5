package com.fenvolia.taskerm.action.launch;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ImportSuccess;

/**
 * Executes the load-last-app action: it asks DeviceInfo for the last app's component and launches
 * its package, returning success or a string error.
 */
public final class LoadLastAppHelper extends Task<LoadLastAppInput> {
    /**
     * Fixed value handed to Task through getTimeout.
     */
    private final int timeout = -1;

    @Override
    public boolean needsMainThread() {
        // Returns false, so this task does not ask Task for the main thread.
        return false;
    }

    public LoadLastAppHelper(ExecuteService service, Action action, Bundle taskVars, ActionBase<LoadLastAppInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public ActionResult execute(LoadLastAppInput input) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        // A null component and a null package name both fall through to the error result; once
        // launchApp returns, success is reported.
        ComponentName name = DeviceInfo.getLastAppComponent((Context) getService());
        if (name != null) {
            String packageName = name.getPackageName();
            if (packageName != null) {
                DeviceInfo.launchApp((Context) getService(), packageName);
                return new ImportSuccess();
            }
        }
        return ResultFactory.stringErrorResult("Couldn't find a last app to launch");
    }

    @Override
    protected int getTimeout() {
        return this.timeout;
    }
}

/*
 * Launches a stored shortcut. The input's URI string is parsed into an Intent and started from the
 * service as a new task. Only a missing URI yields an error result.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

import java.net.URISyntaxException;

public final class LaunchShortcut extends Task<LaunchShortcutInput> {
    public LaunchShortcut(ExecuteService service, Action action, Bundle taskVars, ActionBase<LaunchShortcutInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    @SuppressLint("CheckResult")
    public ActionResult execute(LaunchShortcutInput input) throws URISyntaxException {
        String shortcutUri = input.getShortcutUri();
        if (shortcutUri == null) {
            return ResultFactory.stringErrorResult("No shortcut URI specified");
        }
        // Flags 0 means a malformed URI throws URISyntaxException out of execute instead of
        // producing an error result.
        Intent parseUri = Intent.parseUri(shortcutUri, 0);
        // FLAG_ACTIVITY_NEW_TASK is added so the activity can be started from a context outside an
        // existing task.
        getService().startActivity(parseUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return new Result<>(true, null, null);
    }
}

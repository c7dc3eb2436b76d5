/*
 * Opens the system keyboard (input method) chooser, picking the mechanism by API level. Older
 * releases call InputMethodManager directly, and newer ones go through a helper activity whose
 * result is awaited.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityShowKeyboardSelector;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.DeviceInfo;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.ResultFactory;

public final class ShowKeyboardSelector extends Task<InputMethodSelectArgs> {
    public ShowKeyboardSelector(ExecuteService service, Action action, Bundle taskVars, ActionBase<InputMethodSelectArgs, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(InputMethodSelectArgs input) {
        // Below Android 10 the picker is shown straight from the service context.
        if (ApiLevel.isBelowAndroid10()) {
            InputMethodManager inputMethodManager = DeviceInfo.getInputMethodManager((Context)getService());
            // DeviceInfo may return no manager, and that case becomes an error result instead of a
            // crash.
            if (inputMethodManager == null) {
                return ResultFactory.stringErrorResult("Couldn't get input method manager");
            } else {
                inputMethodManager.showInputMethodPicker();
                // showInputMethodPicker returns nothing, so success is reported as soon as the
                // request is made.
                return new ImportSuccess();
            }
        } else {
            // From Android 10 the picker is shown by an activity, and blockingGet waits for its
            // ActionResult.
            return (ActionResult) new GenericActionActivityShowKeyboardSelector().run((Context)getService()).blockingGet();
        }
    }
}

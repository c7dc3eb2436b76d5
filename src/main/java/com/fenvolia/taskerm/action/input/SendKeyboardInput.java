/*
 * Sends keyboard input described by the action's arguments through KeyboardInputSenders and waits
 * for the send to finish before returning its result.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.keyboard.KeyboardInputSenders;
import com.fenvolia.taskerm.util.ActionResult;

public final class SendKeyboardInput extends Task<KeyboardArgs> {
    public SendKeyboardInput(ExecuteService service, Action action, Bundle taskVars, ActionBase<KeyboardArgs, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(KeyboardArgs input) {
        Boolean dontRestoreKeyboard = input.getDontRestoreKeyboard();
        // A null flag counts as false, so the keyboard is restored unless the argument explicitly
        // says not to restore it.
        boolean restoreKeyboard = dontRestoreKeyboard != null ? !dontRestoreKeyboard : true;
        // blockingGet holds this execution until the sender reports, so the returned result
        // reflects the completed input.
        return (ActionResult) KeyboardInputSenders.companion.send((Context)getService(), input.getInput(), input.getTimeBetweenInputs(), restoreKeyboard).blockingGet();
    }
}

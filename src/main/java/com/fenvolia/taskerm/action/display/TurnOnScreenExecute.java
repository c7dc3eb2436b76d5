/*
 * Wakes the screen when it is off, using GenericActionActivityTurnOnScreen and waiting for its
 * result; if the screen is already on, the action succeeds at once.
 */
package com.fenvolia.taskerm.action.display;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityTurnOnScreen;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ResultFactory;
import com.fenvolia.taskerm.util.ScreenState;

public final class TurnOnScreenExecute extends Task<TurnOnScreenInput> {
    public TurnOnScreenExecute(ExecuteService executeService, Action action, Bundle bundle, ActionBase<TurnOnScreenInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public ActionResult execute(TurnOnScreenInput input) {
        if (new ScreenState(getService()).isOn()) {
            return ResultFactory.successResult(null);
        }
        Integer blockMs = input.getBlockMs();
        // The block time passes through unchanged except that 0 becomes 500: null stays null, 0
        // gives 500, and 2000 gives 2000.
        return (ActionResult) new GenericActionActivityTurnOnScreen((blockMs == null || blockMs.intValue() != 0) ? input.getBlockMs() : Integer.valueOf(500)).run(getService()).blockingGet();
    }
}

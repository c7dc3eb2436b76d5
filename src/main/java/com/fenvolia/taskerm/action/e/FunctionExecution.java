/*
 * Runs the function action. It parses the function text into FunctionArgs, then for each one looks
 * up its FunctionBase and calls doIt with the service and its parameters, in list order. The first
 * failed result is returned at once and the remaining calls are skipped. Otherwise the last call's
 * result becomes the action result.
 */
package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.function.FunctionArgs;
import com.fenvolia.taskerm.function.FunctionBase;
import com.fenvolia.taskerm.function.FunctionBaseKt;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ImportSuccess;
import com.fenvolia.taskerm.util.ResultFactory;

import java.util.Collection;
import java.util.List;

public final class FunctionExecution extends Task<FunctionActionInput> {
    @Override
    public ActionResult execute(FunctionActionInput input) {
        String function = input.getFunction();
        List<FunctionArgs> functionArgs = function != null ? FunctionBaseKt.getFunctionArgs(function) : null;
        Collection<FunctionArgs> functionArgsValidated = functionArgs;
        // A null text or text that parses to no calls returns an error before any function runs.
        if (functionArgsValidated == null || functionArgsValidated.isEmpty()) {
            return ResultFactory.stringErrorResult("No valid functions found in input");
        }
        ActionResult functionResult = null;
        for (FunctionArgs functionArg : functionArgs) {
            functionResult = FunctionBase.Companion.get(functionArg).doIt(getService(), functionArg.getParameters());
            // Stops at the first failure. For calls A, B and C where B fails, C never runs and B's
            // result is returned.
            if (!functionResult.isSuccess()) {
                return functionResult;
            }
        }
        ActionResult obtainedFunctionResult = functionResult;
        // Returns the last successful result, such as C's in the example above. ImportSuccess is
        // used only if no result was assigned.
        return obtainedFunctionResult == null ? new ImportSuccess() : obtainedFunctionResult;
    }

    public FunctionExecution(ExecuteService service, Action action, Bundle taskVars, ActionBase<FunctionActionInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}

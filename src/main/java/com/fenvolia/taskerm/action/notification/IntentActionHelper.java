/*
 * Runs an intent-based action: it builds the Intent from the input, then either starts it and
 * returns at once or launches it through an activity-for-result wrapper and waits for the outcome.
 * Failures to start the activity come back as an ErrorResult instead of being thrown.
 */
package com.fenvolia.taskerm.action.notification;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityForResultForIntent;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ImportSuccess;

public final class IntentActionHelper<TInput extends IntentActionInput> extends Task<TInput> {
    public IntentActionHelper(ExecuteService service, Action action, Bundle taskVars, ActionBase<TInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public ActionResult execute(TInput input) {
        ActionResult actionResult;
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intent intent = input.getIntent((Context) getService());
        Object result;
        // In waiting mode, blockingGet holds the calling thread until the launched activity
        // reports back.
        if (input.getWaitForResult()) {
            Single single = new GenericActionActivityForResultForIntent(intent).run((Context) getService());
            // When a cancel should not count as an error, the result is remapped through
            // IntentActionHelper$1 and onErrorResumeNext swaps any error for the Single from
            // IntentActionHelper$2, so blockingGet returns instead of throwing.
            if (!input.getErrorOnCancel()) {
                single = single.flatMap((Function) IntentActionHelper$1.INSTANCE).onErrorResumeNext((Function) IntentActionHelper$2.INSTANCE);
                Intrinsics.checkExpressionValueIsNotNull(single, "single.flatMap { Single.\u2026(ImportSuccess()) }");
            }
            // With errorOnCancel set, an error from the Single is rethrown here by blockingGet
            // rather than returned as a result.
            result = single.blockingGet();
            Intrinsics.checkExpressionValueIsNotNull(result, "single.blockingGet()");
            return (ActionResult) result;
        }
        // Any exception from startActivity, such as when no activity matches the Intent, becomes
        // an ErrorResult.
        try {
            getService().startActivity(intent);
            actionResult = new ImportSuccess();
        } catch (Exception e) {
            actionResult = new ErrorResult((Throwable) e);
        }
        return actionResult;
    }
}

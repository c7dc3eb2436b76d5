/*
 * Executes the next-alarm query. It fetches the next alarm from NextAlarmHelper, shifts it by the
 * input's minutes difference and returns it as a successful Result; any Exception becomes an error
 * result instead.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.ExceptionError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ResultFactory;

public final class QueryNextAlarmRunner extends Task<QueryNextAlarmInput> {

    public QueryNextAlarmRunner(ExecuteService executeService, Action action, Bundle bundle, ActionBase<QueryNextAlarmInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    @SuppressLint("CheckResult")
    public ActionResult execute(QueryNextAlarmInput input) {
        try {
            // blockingGet waits for the helper's Single on this thread, and a failure inside it is
            // rethrown here and reaches the catch.
            OutputQueryNextAlarm nextAlarm = (OutputQueryNextAlarm) NextAlarmHelper.getNextAlarm((Context) getService(), false, 1, null).blockingGet();
            OutputQueryNextAlarm outputQueryNextAlarm = nextAlarm;
            Integer minutesDifference = input.getMinutesDifference();
            // A missing minutes difference counts as 0: null passes 0 to applyMinutesDifference,
            // and 15 passes 15.
            return new Result<>(true, NextAlarmHelper.applyMinutesDifference(outputQueryNextAlarm, minutesDifference != null ? minutesDifference : 0), null);
        } catch (Exception e) {
            // Only Exception subclasses are caught, so an Error still propagates.
            return ResultFactory.errorResult((ErrorInfo) new ExceptionError((Throwable) e));
        }
    }
}

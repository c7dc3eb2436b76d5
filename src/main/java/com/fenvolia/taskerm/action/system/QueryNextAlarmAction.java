/*
 * Defines the next-alarm query action, whose spec lists two arguments labelled output variables
 * and minutes difference. The overrides supply a QueryNextAlarmRunner to execute it, a
 * QueryNextAlarmEdit to configure it and a new QueryNextAlarmInput as default. Each is built by a
 * public create method that passes this action along. getActionCode returns a constant set in the
 * constructor.
 */
package com.fenvolia.taskerm.action.system;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;

public final class QueryNextAlarmAction extends ActionBase<QueryNextAlarmInput, QueryNextAlarmEdit, QueryNextAlarmRunner> {

    private final int actionCode;

    public QueryNextAlarmAction() {
        super(new ActionSpec(
            364,
            R.string.an_query_next_alarm,
            104,
            4,
            "query_next_alarm",
            5,
            R.string.pl_output_variables,
            "",
            1,
            0,
            0,
            R.string.pl_minutes_difference,
            "-60:60:0",
            0,
            1));
        this.actionCode = 5211;
    }

    @Override
    public QueryNextAlarmRunner createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return createRunner(executeService, action, bundle);
    }

    @Override
    public QueryNextAlarmEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the HasArgsEdit passed in is an ActionEdit; any other kind throws
        // ClassCastException.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public QueryNextAlarmInput createDefaultInput() {
        return createInput();
    }

    public QueryNextAlarmInput createInput() {
        // Default input built with null for every object argument.
        return new QueryNextAlarmInput(null, null, 3, null);
    }

    public QueryNextAlarmRunner createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        return new QueryNextAlarmRunner(executeService, action, bundle, this);
    }

    public QueryNextAlarmEdit createEdit(ActionEdit actionEdit) {
        return new QueryNextAlarmEdit(actionEdit, this);
    }

    @Override
    public Integer getActionCode() {
        return this.actionCode;
    }
}

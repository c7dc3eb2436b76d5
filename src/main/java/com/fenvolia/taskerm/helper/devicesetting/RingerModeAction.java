/*
 * Ringer mode action built directly on ActionBase instead of SettingAction, so it supplies its own
 * state, editor and choice list. createDefaultInput yields a new RingerModeState, and
 * createEditHelper wraps the editor in a RingerModeActionEdit. getSources returns a fixed array
 * resource of choices. createExecution builds a RingerModeRunner that also receives taskVars.
 */
package com.fenvolia.taskerm.helper.devicesetting;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgs;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;

import kotlin.jvm.internal.Intrinsics;

public final class RingerModeAction extends ActionBase {

    public RingerModeAction() {
        super(new ActionSpec(313, R.string.an_ringer_mode, 20, 1, "ringer_mode", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public Task createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return (Task) createRunner(service, action, taskVars);
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        // Casts the HasArgsEdit to ActionEdit before delegating, so any other HasArgsEdit throws
        // ClassCastException.
        return (ActionEditResult) createActionEdit((ActionEdit) actionEdit);
    }

    @Override
    public Integer getSources(Resources resources, int actionCode, HasArgs hasArgs) {
        // Narrows hasArgs to Action; the returned resource is the same whatever the code or
        // action.
        return getActionChoicesResource(resources, actionCode, (Action) hasArgs);
    }

    @Override
    public Object createDefaultInput() {
        return createState();
    }

    public final RingerModeState createState() {
        return new RingerModeState();
    }

    public final RingerModeActionEdit createActionEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull((Object) actionEdit, "actionEdit");
        return new RingerModeActionEdit(actionEdit, this);
    }

    public final RingerModeRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull((Object) service, "service");
        Intrinsics.checkParameterIsNotNull((Object) action, "action");
        Intrinsics.checkParameterIsNotNull((Object) taskVars, "taskVars");
        // taskVars is passed through to the runner here, unlike in the SettingAction subclasses.
        return new RingerModeRunner(service, action, taskVars, this);
    }

    public Integer getActionChoicesResource(Resources res, int actionCode, Action action) {
        Intrinsics.checkParameterIsNotNull((Object) res, "res");
        // Only res is null-checked and actionCode and action are ignored, so every call returns
        // the same ringer mode choices array id, even for a null action.
        return Integer.valueOf(R.array.actionedit_array_action_choices_ringer_mode);
    }
}

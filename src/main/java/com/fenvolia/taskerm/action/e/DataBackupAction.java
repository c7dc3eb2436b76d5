/*
 * Registers the data-backup action with a fixed ActionSpec and builds the objects that go with it:
 * the edit helper, the default input and the execution, each tied to this instance. The two
 * generic overrides, createEditHelper and createDefaultInput, hand off to the typed createEdit and
 * createInput methods.
 */
package com.fenvolia.taskerm.action.e;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class DataBackupAction extends ActionBase {
    /**
     * Fixed code for this action class, returned boxed by getActionCode.
     */
    private final int actionCode = 5139;

    public DataBackupAction() {
        // The spec labels its arguments in order as path, Google Drive account and include user
        // variables. DataBackupActionEdit handles indices 0 and 1 to match that order.
        super(new ActionSpec(322, R.string.an_data_backup, 110, 4, "data_backup", 1, R.string.pl_path, "t:3", 0, 1, 1, R.string.pl_google_drive_account, "t:1:?", 0, 0, 3, R.string.pl_include_user_variables, "", 0, 1));
    }

    @Override
    public ActionEditResult createEditHelper(HasArgsEdit actionEdit) {
        // The cast to ActionEdit throws ClassCastException for any other HasArgsEdit
        // implementation.
        return (ActionEditResult) createEdit((ActionEdit) actionEdit);
    }

    @Override
    public Object createDefaultInput() {
        return createInput();
    }

    public DataBackupActionEdit createEdit(ActionEdit actionEdit) {
        return new DataBackupActionEdit(actionEdit, this);
    }

    public DataBackupInput createInput() {
        // Every reference argument starts null. DataBackupExecution rejects a null path and treats
        // a null include flag as false.
        return new DataBackupInput(null, null, null, 7, null);
    }

    public DataBackupExecution createExecution(ExecuteService service, Action action, Bundle taskVars) {
        // The raw ActionBase cast fits the execution constructor's generic parameter.
        return new DataBackupExecution(service, action, taskVars, (ActionBase) this);
    }

    @Override
    public Integer getActionCode() {
        return Integer.valueOf(this.actionCode);
    }
}

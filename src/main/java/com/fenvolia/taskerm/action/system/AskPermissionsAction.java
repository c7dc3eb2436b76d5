/*
 * Defines an action with one argument, labelled required permissions, and supplies its parts on
 * request: an AskPermissionsRunner to execute it, an AskPermissionsEdit to edit it and a new
 * AskPermissionsInput as default. Each override forwards to the matching public create method,
 * which passes this action to the runner or editor it builds. getActionCode returns a constant
 * fixed in the constructor.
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

public final class AskPermissionsAction extends ActionBase<AskPermissionsInput, AskPermissionsEdit, AskPermissionsRunner> {

    private final int actionCode;

    public AskPermissionsAction() {
        super(new ActionSpec(
            319,
            R.string.an_ask_permissions,
            104,
            4,
            "ask_permissions",
            1,
            R.string.pl_required_permissions,
            "t:5",
            0,
            1));
        this.actionCode = 5132;
    }

    @Override
    public AskPermissionsRunner createExecution(ExecuteService executeService, Action action, Bundle bundle) {
        return createRunner(executeService, action, bundle);
    }

    @Override
    public AskPermissionsEdit createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the HasArgsEdit passed in is an ActionEdit; any other kind throws
        // ClassCastException.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public AskPermissionsInput createDefaultInput() {
        return createInput();
    }

    public AskPermissionsEdit createEdit(ActionEdit actionEdit) {
        return new AskPermissionsEdit(actionEdit, this);
    }

    public AskPermissionsInput createInput() {
        // Default input built with null for both object arguments.
        return new AskPermissionsInput(null, 1, null);
    }

    public AskPermissionsRunner createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        return new AskPermissionsRunner(executeService, action, bundle, this);
    }

    @Override
    public Integer getActionCode() {
        return this.actionCode;
    }
}

/*
 * Declares the authentication dialog action: the constructor registers an ActionSpec listing its
 * arguments, and the typed factory methods build the runner, the editor and the default argument
 * object. The generic hooks createEditHelper, getSources and createDefaultInput are the entry
 * points callers use; each casts its input and delegates to the typed method below it, so the real
 * choices live in those typed methods.
 */
package com.fenvolia.taskerm.action.input;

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
import com.fenvolia.taskerm.helper.devicesetting.Task;

public final class AuthenticationDialogAction extends ActionBase {
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the editor passed in is an ActionEdit; any other HasArgsEdit
        // implementation would throw ClassCastException here.
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getSources(Resources resources, int argIndex, HasArgs hasArgs) {
        // The cast to Action happens before the index is checked, so a non-Action argument fails
        // even for indexes that would return null.
        return getTypeSourcesId(resources, argIndex, (Action) hasArgs);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    public AuthenticationDialogAction() {
        super(new ActionSpec(314, R.string.an_authentication_dialog, 55, 4, "authentication_dialog", 0
                , R.string.pl_type, "", 0,
                1, 1,
                R.string.pl_title, "t:1", 0,
                1, 1,
                R.string.pl_subtitle, "t:1:?", 0,
                1, 1,
                R.string.pl_description, "t:1:?", 0,
                1, 1,
                R.string.pl_cancel_button_text, "t:1:?", 0,
                1, 0,
                R.string.pl_number_of_attempts, "1:5:3", 0,
                1, 1,
                R.string.pl_read_result_to, "uvar:1:?", 0,
                0, 0,
                R.string.pl_timeout_seconds, "5:120:10", 0,
                0, 3,
                R.string.pl_confirmation_required, "", 0,
                0, 3,
                R.string.pl_device_credentialAllowed, "", 0,
                0));
    }

    public AuthenticationDialogRunner createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new AuthenticationDialogRunner(service, action, taskVars, this);
    }

    public AuthenticationDialogEdit createEdit(ActionEdit actionEdit) {
        return new AuthenticationDialogEdit(actionEdit, this);
    }

    public AuthenticationDialogArgs createDefaultArgs() {
        // Every argument starts as null except the eleventh, which gets a fixed int.
        return new AuthenticationDialogArgs(null, null, null, null, null, null, null, null, null, null, 1023, null);
    }

    public Integer getTypeSourcesId(Resources res, int argIndex, Action action) {
        // Only index 0, the first argument in the spec, gets a resource array of choices. Every
        // other index, including out-of-range ones, returns null.
        switch (argIndex) {
            case 0:
                return R.array.authentication_dialog_type_sources;
            default:
                return null;
        }
    }
}

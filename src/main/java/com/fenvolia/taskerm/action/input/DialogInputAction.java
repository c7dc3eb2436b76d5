/*
 * Declares the dialog input action. The constructor registers its argument layout in an
 * ActionSpec, and getActionCode reports a fixed code. The typed factories build a
 * DialogInputRunner, a DialogInputEdit and default DialogInputArgs. The generic hooks
 * createEditHelper and createDefaultInput only cast their input and delegate to those typed
 * factories, so changes belong in the typed methods.
 */
package com.fenvolia.taskerm.action.input;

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

public final class DialogInputAction extends ActionBase {
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the editor is an ActionEdit; any other HasArgsEdit throws
        // ClassCastException before createEdit runs.
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    public DialogInputAction() {
        super(new ActionSpec(360, R.string.an_dialog_input, 55, 4, "dialog_input", 5, R.string.pl_output_variables, "", 1,
                0, 1,
                R.string.pl_title, "t:1", 0,
                1, 1,
                R.string.pl_text, "t:1:?", 0,
                1, 1,
                R.string.pl_default_input, "t:1:?", 0,
                1, 0,
                R.string.pl_timeout_seconds, "5:120:30", 0,
                0, 1,
                R.string.pl_input_type, "t:1:?", 0,
                0, 3,
                R.string.pl_use_html, "", 0,
                0, 3,
                R.string.pl_pre_select_input, "", 0,
                0));
    }

    @Override
    public Integer getActionCode() {
        // Returns the same literal for every instance and every call; it does not depend on the
        // arguments or the spec.
        return 5198;
    }

    public DialogInputRunner createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new DialogInputRunner(service, action, taskVars, this);
    }

    public DialogInputEdit createEdit(ActionEdit actionEdit) {
        return new DialogInputEdit(actionEdit, this);
    }

    public DialogInputArgs createDefaultArgs() {
        // Ten constructor arguments: all are null except the ninth, which is a fixed int.
        return new DialogInputArgs(null, null, null, null, null, null, null, null, 255, null);
    }
}

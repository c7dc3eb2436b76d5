/*
 * Declares the keyboard action. The constructor registers its ActionSpec with labels for output
 * variables, input, time between inputs and not restoring the keyboard, and getActionCode returns
 * a fixed code. The typed factories build a SendKeyboardInput runner, a KeyboardEdit and default
 * KeyboardArgs. The generic hooks cast their inputs and delegate to these typed methods.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class KeyboardAction extends ActionBase {
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes an ActionEdit; any other HasArgsEdit throws ClassCastException.
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object args) {
        // The args are cast only to fit the helper's signature, since the result never depends on
        // them. A non-KeyboardArgs object still throws here.
        return getKeyboardChoices(context, (KeyboardArgs) args);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    public KeyboardAction() {
        super(new ActionSpec(328, R.string.an_keyboard, 55, 4, "keyboard"
                , 5, R.string.pl_output_variables, "", 1,
                0, 1,
                R.string.pl_input, "t:5:?", 0,
                1, 0,
                R.string.pl_time_between_inputs, "50:999:500", 0,
                1, 3,
                R.string.pl_dont_restore_keyboard, "", 0,
                0));
    }

    @Override
    public Integer getActionCode() {
        // Returns the same literal for every call, independent of the arguments.
        return 5160;
    }

    public KeyboardArgs createDefaultArgs() {
        // Six constructor arguments: all are null except the fifth, which is a fixed int.
        return new KeyboardArgs(null, null, null, null, 15, null);
    }

    public SendKeyboardInput createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new SendKeyboardInput(service, action, taskVars, this);
    }

    public KeyboardEdit createEdit(ActionEdit actionEdit) {
        return new KeyboardEdit(actionEdit, this);
    }

    public String[] getKeyboardChoices(Context context, KeyboardArgs args) {
        // Returns the secure-settings permission set on every call, whatever the context and args,
        // including null args.
        return PermissionArgs.Companion.getSecureSettingsPermissions();
    }
}

/*
 * Declares the input method select action, whose spec lists no argument labels. The typed
 * factories build a ShowKeyboardSelector runner, an InputMethodSelectEdit and default
 * InputMethodSelectArgs. The required permissions depend on the Android version, not on the
 * arguments: getRequiredPermissions casts and delegates to getInputMethodChoices.
 */
package com.fenvolia.taskerm.action.input;

import selvevio.yamus.autoplay.clone.ActionEdit;
import selvevio.yamus.autoplay.clone.ActionSpec;
import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;
import selvevio.yamus.autoplay.clone.HasArgsEdit;
import selvevio.yamus.autoplay.clone.R;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionEditResult;
import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ApiLevel;
import com.fenvolia.taskerm.util.PermissionArgs;

public final class InputMethodSelectAction extends ActionBase {
    @Override
    public ActionEditResult createEditHelper(HasArgsEdit hasArgsEdit) {
        return (ActionEditResult) this.createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getRequiredPermissions(Context context, Object args) {
        // The cast accepts null or an InputMethodSelectArgs; anything else throws
        // ClassCastException before the version check runs.
        return getInputMethodChoices(context, (InputMethodSelectArgs) args);
    }

    @Override
    public Object createDefaultInput() {
        return createDefaultArgs();
    }

    public InputMethodSelectAction() {
        super(new ActionSpec(804, R.string.an_input_method_select, 55, 0,
                "input_method_select"));
    }

    public ShowKeyboardSelector createExecution(ExecuteService service, Action action, Bundle taskVars) {
        return new ShowKeyboardSelector(service, action, taskVars, this);
    }

    public InputMethodSelectEdit createEdit(ActionEdit hasArgsEdit) {
        return new InputMethodSelectEdit(hasArgsEdit, this);
    }

    public InputMethodSelectArgs createDefaultArgs() {
        return new InputMethodSelectArgs();
    }

    public String[] getInputMethodChoices(Context context, InputMethodSelectArgs args) {
        // On Android 10 and above this returns the input-method permission set; below that it
        // defers to the ActionBase list. The args are never inspected here and are only passed
        // through to the base call.
        return !ApiLevel.isBelowAndroid10() ? PermissionArgs.Companion.getInputMethodSelectPermissions() : super.getRequiredPermissions(context, args);
    }
}
